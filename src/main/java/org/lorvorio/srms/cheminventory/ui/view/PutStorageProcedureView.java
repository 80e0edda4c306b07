/*
 * Draws a three-step progress header from layout_put_storage and highlights the steps reached so
 * far. The step comes from the procedure XML attribute at construction and can be changed later
 * with setProcedure, which repaints steps two and three on each call.
 */
package org.lorvorio.srms.cheminventory.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardevex.baselibrary.utils.ViewController;

import org.lorvorio.srms.cheminventory.R;

public class PutStorageProcedureView extends FrameLayout {

    private ViewController v;

    public final static int ProcedureOne = 1;
    public final static int ProcedureTwo = 2;
    public final static int ProcedureThree = 3;
    private int procedure = ProcedureOne;

    public PutStorageProcedureView(@NonNull Context context) {
        this(context, null);
    }

    public PutStorageProcedureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PutStorageProcedureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PutStorageProcedureView);

        // Inflated without a parent and then added, so the layout becomes a child of this
        // FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_put_storage, null, false);
        addView(view);
        v = new ViewController(context, view);
        // Step one is used when the procedure attribute is absent.
        setProcedure(typedArray.getInt(R.styleable.PutStorageProcedureView_procedure, ProcedureOne));
        typedArray.recycle();
    }

    /**
     * Resets steps two and three to the inactive colours with their dots hidden, then turns each
     * one on cumulatively. Any value below 2, including 0 or negatives, leaves only step one; any
     * value of 3 or more lights both. For example, 5 passes both checks, so both steps are
     * highlighted and procedure is stored as 3.
     */
    public void setProcedure(int procedure) {
        v.setTextColor(R.id.text_label2, Color.parseColor("#bbbbbb"))
                .setTextColor(R.id.text_label3, Color.parseColor("#bbbbbb"))
                .setBackgroundColor(R.id.view_line12, Color.parseColor("#ededed"))
                .setBackgroundColor(R.id.view_line23, Color.parseColor("#ededed"))
                .setGone(R.id.text_dot2, true)
                .setGone(R.id.text_dot3, true);

        // procedure keeps the clamped step that is actually drawn, not the raw argument.
        this.procedure = ProcedureOne;

        if (procedure >= ProcedureTwo) {
            v.setTextColor(R.id.text_label2, Color.parseColor("#0aa1df"))
                    .setBackgroundColor(R.id.view_line12, Color.parseColor("#0aa1df"))
                    .setGone(R.id.text_dot2, false);
            this.procedure = ProcedureTwo;
        }

        if (procedure >= ProcedureThree) {
            v.setTextColor(R.id.text_label3, Color.parseColor("#0aa1df"))
                    .setBackgroundColor(R.id.view_line23, Color.parseColor("#0aa1df"))
                    .setGone(R.id.text_dot3, false);
            this.procedure = ProcedureThree;
        }
    }
}
