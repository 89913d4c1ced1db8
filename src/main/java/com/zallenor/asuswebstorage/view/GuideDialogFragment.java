/*
 * Shows a full-screen, untitled, non-cancelable dialog that overlays a highlighted target view
 * with a GuideView shadow and a tip layout inflated from a resource id. Callers configure it
 * through setters (target, tip layout, shape, radius, message, listeners) before it is shown,
 * because onCreateView reads those fields once to build the GuideView and the tip. Touching the
 * overlay can run the target listener and dismiss the dialog. The default skip action and the
 * default back-key exit confirmation both call GuideView.showOnce and then dismiss. dismiss
 * notifies the dismiss listener and recycles the GuideView, and onPause also dismisses.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zallenor.asuswebstorage.R;
import com.zallenor.asuswebstorage.view.component.AlertDialogComponent;

public class GuideDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {
    private GuideView guideView;
    //引导线目标
    private View target;
    //自定义提示layout id
    private int tipView;
    private TextView tvMsg;
    //引导线形状
    private GuideView.MyShape shape;
    //Activity
    private Context context;
    //目标点击事件监听器
    private OnTargetClickListener onTargetClickListener;
    //Dialog关闭事件监听
    private OnDismissListener onDismissListener;
    private int radius = 0;
    private View.OnClickListener onSkipBtnListener;
    //是否需要配置动态显示相对于目標位置
    private boolean isNeedSetY = false;
    //點選target是否要將GuideDialogFragment關閉
    private boolean isTouchTargetNeedClose = true;
    private String strTipMsg = "";

    /**
     * Default confirm action for the back-key exit dialog. setOnConfirmExit can replace it, and
     * showExitDialog reads it through the getter, so a replacement set before the back press is
     * the one used.
     */
    private DialogInterface.OnClickListener onConfirmExit = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            guideView.showOnce();
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.GuideDialogFragment);

        // onCreateView and showExitDialog both use this context, so they depend on onCreate having
        // run first.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(this);
        // Non-cancelable, so back and outside touches do not close the dialog on their own; back
        // is routed to onKey through the key listener set above.
        setCancelable(false);

        FrameLayout layout = new FrameLayout(context);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        // Target and shape are read here, so setTarget and setShape only take effect if called
        // before the dialog builds its view.
        guideView = GuideView.Builder.newInstance(context)
                .setBaseView(layout)
                .setTargetView(target)
                .setShape(shape)
                .setBgColor(ContextCompat.getColor(context, R.color.bg_guide_view_shadow))
                .build();

        // A radius of 0 (the field default) leaves the GuideView's own radius unchanged.
        if (radius != 0)
            guideView.setRadius(radius);

        guideView.show();

        // The layout id from setTipView must be set before showing; the field starts at 0.
        View tipLayout = inflater.inflate(getTipView(), container, false);
        // The skip button and the message view are optional in the tip layout. tvMsg must be
        // looked up before setMessageView, which does nothing when it is null.
        setSkipBtn(tipLayout);
        tvMsg = tipLayout.findViewById(R.id.tv_guide_msg);
        setMessageView(tipLayout);
        // Inserting at the current child count appends the tip last, so it is drawn above any
        // earlier children of the layout.
        layout.addView(tipLayout, layout.getChildCount());

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A guide with a target but no target listener gives a touch nothing to
                        // do, so it stays open until skip or the exit confirmation.
                        if (target != null && onTargetClickListener == null)
                            break;

                        // showOnce is called before the callback, so the guide is marked even if
                        // the callback dismisses or navigates.
                        if (onTargetClickListener != null) {
                            guideView.showOnce();
                            onTargetClickListener.onTargetClick();
                        }

                        // Defaults to true. With no target and no listener, a tap simply closes
                        // the guide.
                        if (isTouchTargetNeedClose)
                            dismiss();

                        break;
                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        break;
                    default:
                        break;
                }

                // Returning false does not consume the event, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guide never outlives a pause of its host; it is dismissed rather than restored.
        dismiss();
    }

    /**
     * 目标点击事件接口
     */

    public interface OnTargetClickListener {
        void onTargetClick();
    }

    public interface OnDismissListener {
        void onDismiss();
    }


    public View getTarget() {
        return target;
    }

    public void setTarget(View target) {
        this.target = target;
    }

    public int getTipView() {
        return tipView;
    }

    public void setTipView(int tipView) {
        this.tipView = tipView;
    }

    public GuideView.MyShape getShape() {
        return shape;
    }

    public void setShape(GuideView.MyShape shape) {
        this.shape = shape;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * 设置tip message。
     */
    public void setTipMsg(String msg) {
        this.strTipMsg = msg;
    }

    /**
     * 是否需要設置配置tip相對位置
     */
    public void setNeedSetY(boolean needSetY) {
        this.isNeedSetY = needSetY;
    }

    /**
     * 是否點擊targeg GuideDiaglog就需要关闭
     */
    public void setTouchTargetNeedClose(boolean touchTargetNeedClose) {
        this.isTouchTargetNeedClose = touchTargetNeedClose;
    }

    private void showExitDialog() {
        AlertDialogComponent.showMessage(context, context.getString(R.string.guide_out), null,
                context.getString(R.string.Btn_confirm), getOnConfirmExit(), null, null);
    }

    private void setMessageView(View view) {
        if (tvMsg != null) {
            // Places the message 150 px above the target's top edge. For example, a target at
            // y=800 with a 100 px message gives y=550.
            if (isNeedSetY) {
                guideView.setOnViewChangeListener(new GuideView.OnViewChangeListener() {
                    @Override
                    public void onChanged() {
                        tvMsg.setY(guideView.getLocation()[1] - tvMsg.getHeight() - 150);
                    }
                });

                // The height of tvMsg is only known after layout, so the first placement waits for
                // a global layout pass. Later moves come from onChanged.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        float y = guideView.getLocation()[1] - tvMsg.getHeight() - 150;
                        tvMsg.setY(y);

                        // Uses the non-deprecated removal call from Jelly Bean on, and the older
                        // name below it. Either way the listener runs once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            tvMsg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            tvMsg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }

            // An empty message keeps whatever text the tip layout already defines.
            if (!strTipMsg.equals("")) {
                tvMsg.setText(strTipMsg);
            }
        }
    }

    /**
     * 设置跳过按钮
     */
    private void setSkipBtn(View view) {
        Button btnSkip = view.findViewById(R.id.btn_guider_skip);

        if (btnSkip != null) {
            if (target != null) {
                // When a target is set, " >>" is appended to the skip button's existing text.
                btnSkip.setText(btnSkip.getText() + " >>");
            }

            // A custom skip listener replaces the default onClick, which would otherwise call
            // showOnce and then dismiss.
            if (onSkipBtnListener != null)
                btnSkip.setOnClickListener(onSkipBtnListener);
            else
                btnSkip.setOnClickListener(this);
        }
    }

    /**
     * 目标点击接口
     */
    public void setOnTargetClickListener(OnTargetClickListener onTargetClickListener) {
        this.onTargetClickListener = onTargetClickListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnSkipBtnListener(View.OnClickListener onSkipBtnListener) {
        this.onSkipBtnListener = onSkipBtnListener;
    }

    public DialogInterface.OnClickListener getOnConfirmExit() {
        return onConfirmExit;
    }

    public void setOnConfirmExit(DialogInterface.OnClickListener onConfirmExit) {
        this.onConfirmExit = onConfirmExit;
    }

    /**
     * Requires guideView, which exists only after onCreateView has run.
     */
    public void showOnce() {
        guideView.showOnce();
    }

    @Override
    public void dismiss() {
        // The dialog closes first, then the dismiss listener runs, then the GuideView is recycled.
        // This order applies on every close path: touch, skip, exit confirmation and onPause.
        super.dismiss();
        if(onDismissListener != null){
            onDismissListener.onDismiss();
        }

        guideView.recycle();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacts only to non-down actions, such as the key release, so one press opens a single
        // exit dialog. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            showExitDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the skip button is handled. Any other view registered here does nothing.
        switch (view.getId()) {
            case R.id.btn_guider_skip: {
                guideView.showOnce();
                dismiss();
                break;
            }
        }
    }
}
