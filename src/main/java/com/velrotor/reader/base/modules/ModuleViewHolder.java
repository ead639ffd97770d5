/*
 * A RecyclerView holder that only adds getView, which returns the item view given to the
 * constructor.
 */
package com.velrotor.reader.base.modules;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ModuleViewHolder extends RecyclerView.ViewHolder {
    public ModuleViewHolder(View itemView) {
        super(itemView);
    }

    public View getView() {
        return itemView;
    }
}
