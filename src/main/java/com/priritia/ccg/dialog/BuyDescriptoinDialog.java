/*
 * Shows two panels, a buy/open chooser and a description, that swap with a flip animation, plus
 * close, buy and open buttons that report a string action to one OnActionListener. Title,
 * description, needBuy and the listener are stored by setters and read once in onCreateView. Each
 * desc or back click calls showHide, which rotates both panels and inverts mIsBackVisible. Buy and
 * open act only while that flag is false, and close reports CLOSE and then dismisses.
 */
package com.priritia.ccg.dialog;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

/**
 * Dialog that flips between a buy/open panel and a description panel.
 */
public class BuyDescriptoinDialog extends DialogFragment {

    public static final String CLOSE = "close";
    public static final String BACK = "back";
    public static final String FINISH = "finish";
    private View rootView;
    private OnActionListener onButtonClicked;

    private View chooserPanel;
    private View descPanel;

    private AnimatorSet animatorIn;
    private AnimatorSet animatorOut;
    /**
     * Inverted by every showHide call. Buy and open clicks are ignored while it is true.
     */
    private boolean mIsBackVisible;
    private String title;
    private String desc;
    private boolean needBuy;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_buy_desc, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);

        chooserPanel = rootView.findViewById(R.id.buy_panel);
        descPanel  = rootView.findViewById(R.id.desc_panel);
        ((TextView)rootView.findViewById(R.id.title_tv)).setText(this.title);
        ((TextView)rootView.findViewById(R.id.desc_text)).setText(this.desc);
        // Camera distance scales with screen density, so the rotation's perspective looks the same
        // on every screen; for example, density 2.0 gives 16000.
        float scale = getResources().getDisplayMetrics().density;
        chooserPanel.setCameraDistance(8000 * scale);
        descPanel.setCameraDistance(8000 * scale);
        // Starts as true so the first showHide takes its else branch, aiming the out/in pair at
        // chooserPanel and descPanel, and leaves the flag false.
        mIsBackVisible = true;
        showHide(chooserPanel, descPanel);
        // Ending both animators jumps the panels to their final state, so the dialog opens already
        // flipped, with no visible motion. showHide has just loaded them, so they are not null
        // here.
        animatorIn.end();
        animatorOut.end();

        rootView.findViewById(R.id.desc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHide(chooserPanel, descPanel);
            }
        });
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHide(chooserPanel, descPanel);
            }
        });

        rootView.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsBackVisible) {
                    return;
                }
                if (onButtonClicked != null) {
                    onButtonClicked.onAction(FINISH);
                }
            }
        });
        rootView.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsBackVisible) {
                    return;
                }
                if (onButtonClicked != null) {
                    onButtonClicked.onAction(BACK);
                }
            }
        });
        // needBuy decides which of the two action buttons is shown and makes the other GONE. Both
        // still ignore clicks while mIsBackVisible is true.
        if(needBuy){
            rootView.findViewById(R.id.buy).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.open).setVisibility(View.GONE);


        }else{
            rootView.findViewById(R.id.open).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.buy).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onButtonClicked != null) {
                    onButtonClicked.onAction(CLOSE);
                }
                // The listener is told CLOSE before the dialog is dismissed.
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * Loads both animators the first time it is called. It then aims them at the panels according
     * to mIsBackVisible, starts them together, and inverts the flag. The parameters shadow the
     * fields of the same names. animatorIn comes from out_animation and animatorOut from
     * in_animation, so the setTarget pairs decide which panel plays which resource.
     */
    private void showHide(View chooserPanel, View descPanel) {
        if (animatorIn == null) {
            animatorIn = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.out_animation);
            animatorOut = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.in_animation);
        }
        if (!mIsBackVisible) {
            animatorOut.setTarget(descPanel);
            animatorIn.setTarget(chooserPanel);
            animatorOut.start();
            animatorIn.start();
            mIsBackVisible = true;
        } else {
            animatorOut.setTarget(chooserPanel);
            animatorIn.setTarget(descPanel);
            animatorOut.start();
            animatorIn.start();
            mIsBackVisible = false;
        }

    }

    public void setOnButtonClicked(OnActionListener onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setDesc(String d) {
        desc = d;
    }

    public void setNeedBuy(boolean needBuy) {
        this.needBuy = needBuy;
    }
}
