/*
 * Holds the image, title and divider views of one pic_item cell.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

    public ImageView ivPic;
    public TextView title;
    public View line;
}
