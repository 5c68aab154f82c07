/*
 * Contract for screens that send a request and set up a list, optionally with a footer.
 */
package com.obnovan.wzt.patient.main;

public interface BaseInterface {

    /*发送请求*/
    void sendRequest();

    void initListView(boolean ishaveFooter);
}
