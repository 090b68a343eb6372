/*
 * Shows one DictModel as a selectable label and forwards row clicks to the shared item callback.
 * The constructor stores the row view and the context and finds the label. Each bind writes the
 * model's name and picks one of two rounded backgrounds from its isSelected flag. It then puts a
 * fresh click listener on the row.
 */
package com.quaratec.mifan.activity.fantuan.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.holder.ViewHolder;
import com.quaratec.mifan.model.DictModel;

import java.util.List;

public class FantuanAddHolder extends ViewHolder<DictModel> implements View.OnClickListener {

    View view;
    Context mContext;
    /**
     * The int width passed to the constructor is widened to float and stored here.
     */
    float screenWidth;
    TextView mTypeName;

    public FantuanAddHolder(Context context, View itemView, int screenWidth, boolean hasHead) {
        super(context, itemView);
        view = itemView;

        mContext = context;
        this.screenWidth = screenWidth;
        initView(itemView);
    }

    @Override
    public void onClick(View v) {

        if (itemClickListener != null) {
            itemClickListener.onClickListener(v);
        }
    }

    @Override
    public void onBindViewHolder(List<DictModel> typeList, int position) {

        DictModel model = typeList.get(position);
        mTypeName.setText(model.name);
        // Both branches set a background, so a recycled row never keeps the highlight from a model
        // it showed earlier. For example, a model with isSelected true gets bg_round_black_yellow.
        if (model.isSelected) {
            mTypeName.setBackgroundResource(R.drawable.bg_round_black_yellow);
        } else {
            mTypeName.setBackgroundResource(R.drawable.bg_round_black_white);
        }


        // The listener is set again on every bind. A click reaches itemClickListener only if one
        // has been assigned.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {

                    itemClickListener.onClickListener(view);
                }
            }
        });
    }

    public void initView(View view) {

        // The lookup goes through the inherited itemView. The constructor passes that same row
        // view as the argument, so both refer to one view.
        mTypeName = itemView.findViewById(R.id.typeName);
    }
}
