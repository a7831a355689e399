/*
 * A title-bar compound view that inflates its layout into itself. It takes its title text and left
 * icon from XML attributes. Taps on the icon are forwarded to whatever
 * CustomImageViewOnClickListener was registered.
 */
package com.lanmerix.privacy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmerix.rome.R;

public class CustomTitleBar extends RelativeLayout implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private CustomImageViewOnClickListener listener;

    /**
     * This is the only constructor, so the bar can only be built from XML inflation, where attrs
     * is supplied.
     */
    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated children directly to the bar, so the
        // lookups below find them.
        View view = LayoutInflater.from(context).inflate(
                R.layout.game_agreement_titlebar, this);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        init(context, attrs);
    }

    /**
     * When left_icon_id is absent, the icon falls back to R.mipmap.back. A missing title_text
     * attribute gives a null title. The TypedArray is recycled only after every read.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray tArray = context.obtainStyledAttributes(attrs,
                R.styleable.CustomTitleBar);
        String title = tArray.getString(R.styleable.CustomTitleBar_title_text);
        int leftIconId = tArray.getResourceId(R.styleable.CustomTitleBar_left_icon_id, R.mipmap.back);
        tArray.getInt(R.styleable.CustomTitleBar_title_text_size, 10);
        tvTitle.setText(title);
        ivBack.setImageResource(leftIconId);
        ivBack.setOnClickListener(this);
        tArray.recycle();
    }

    /**
     * content is a string resource id, resolved through the view's own context.
     */
    public void setTvTitle(int content) {
        tvTitle.setText(getContext().getString(content));
    }

    public void setLeftIconOnClickListener(CustomImageViewOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * setLeftIconOnClickListener has to be called before the icon is tapped; otherwise listener is
     * null here.
     */
    @Override
    public void onClick(View v) {
        listener.OnClickListener(v);
    }

    public interface CustomImageViewOnClickListener {
        void OnClickListener(View v);
    }

}
