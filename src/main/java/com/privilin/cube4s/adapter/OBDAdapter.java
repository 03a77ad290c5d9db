/*
 * Generic adapter on MyBaseAdapter that returns null from createView for every position.
 */
package com.privilin.cube4s.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privilin.cube4s.base.MyBaseAdapter;

public class OBDAdapter<T> extends MyBaseAdapter<T> {

    public OBDAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        return null;
    }

}
