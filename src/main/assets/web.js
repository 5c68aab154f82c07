// Shared by the web pages of the community and notices screens. The screen calls isNetWork with
// [{token, uid, host, net}] once the page has loaded and then reloads it; the page keeps that in
// localStorage and asks the server (host + path, uid and token added) for its data.
function isNetWork(json) {
	localStorage.setItem("session", json);
}

function session() {
	try {
		return JSON.parse(localStorage.getItem("session"))[0];
	} catch (e) {
		return null;
	}
}

function post(path, fields, done) {
	var s = session();
	var body = "uid=" + encodeURIComponent(s.uid) + "&token=" + encodeURIComponent(s.token);
	for (var k in fields) {
		body += "&" + k + "=" + encodeURIComponent(fields[k]);
	}
	var x = new XMLHttpRequest();
	x.open("POST", s.host + path);
	x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	x.onload = function () {
		done(JSON.parse(x.responseText));
	};
	x.onerror = function () {
		done({msg: "4044"});
	};
	x.send(body);
}

function esc(text) {
	var d = document.createElement("div");
	d.textContent = text == null ? "" : text;
	return d.innerHTML;
}

// Loads the page's data when the session is known: show(box, data) fills the box.
function load(path, fields, show) {
	var box = document.getElementById("box");
	var s = session();
	if (!s) {
		box.innerHTML = "加载中…";
	} else if (s.net != "1") {
		box.innerHTML = "无法连接网络";
	} else {
		post(path, fields, function (r) {
			if (r.msg == "2") {
				show(box, r.data);
			} else {
				box.innerHTML = "加载失败，请下拉刷新";
			}
		});
	}
}

// A reply link: the screen's bridge opens its reply bar for the post (tid) or a reply to it (pid).
function replyLink(tid, pid) {
	return "<a href=\"javascript:void(0)\" onclick=\"android.realy('" + esc(tid) + "','" + esc(pid) + "')\">回复</a>";
}

function replies(tid, list) {
	var h = "<ul>";
	for (var i = 0; i < list.length; i++) {
		var c = list[i];
		h += "<li><b>" + esc(c.me_nickname) + "</b>" + (c.reName ? " 回复 " + esc(c.reName) : "") + "：" + esc(c.cr_content)
				+ " <small>" + esc(c.cr_send_time) + "</small> " + replyLink(tid, c.pk_cr) + "</li>";
	}
	return h + "</ul>";
}
