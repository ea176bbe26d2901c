/*
 * Shows a star rating dialog with a text label matching the star count. The confirm button reports
 * the current count, truncated to an int, to the listener and closes the dialog.
 * setRationgNumstars keeps the stored count, the stars and the label in step.
 */
package cn.com.dordevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dordevel.R;

public class RatingBarDialog extends Dialog {
    private Context context;
    private RatingBar scoreRB;
    private TextView scoreTV;
    private float numStars;
    private OnConfirmClickListener listener;
    private TextView confirmTV;

    /**
     * The listener is called without a null check, so it must not be null. The dialog uses the
     * customDialog style.
     */
    public RatingBarDialog(final Context context, final float numStars, final OnConfirmClickListener listener) {
        super(context, R.style.customDialog);
        this.context = context;
        this.numStars = numStars;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ratingbar_dialog_layout, null);
        scoreRB = (RatingBar) view.findViewById(R.id.scoreRB);
        scoreRB.setRating(numStars);
        scoreTV = (TextView) view.findViewById(R.id.scoreTV);
        setScoreTV((int) numStars);
        confirmTV = (TextView) view.findViewById(R.id.confirmTV);
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than the constructor argument, so a value set through
                // setRationgNumstars is the one reported.
                RatingBarDialog.this.listener.onConfirmClick((int) RatingBarDialog.this.numStars);
                dismiss();
            }
        });
        setContentView(view);
    }

    /**
     * Updates the value reported on confirm as well as the display, e.g. 3.5 shows 3.5 stars, the
     * label for 3 and reports 3.
     */
    public void setRationgNumstars(float rationgNumstars) {
        numStars = rationgNumstars;
        scoreRB.setRating(rationgNumstars);
        setScoreTV((int) rationgNumstars);
    }

    private void setScoreTV(int number) {
        // Only 1 to 5 have labels; any other value, such as 0 from a rating below 1, leaves the
        // previous text unchanged.
        switch (number) {
            case 1:
                scoreTV.setText("不满意");
                break;
            case 2:
                scoreTV.setText("还行");

                break;
            case 3:
                scoreTV.setText("满意");
                break;
            case 4:
                scoreTV.setText("很满意");

                break;
            case 5:
                scoreTV.setText("超级满意");
                break;
        }
    }

    /**
     * Receives the star count as an int when the user confirms.
     */
    public interface OnConfirmClickListener {
        void onConfirmClick(int numStars);
    }
}
