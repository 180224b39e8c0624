package app.channel.ui;

import android.view.View;

import com.telbeto.edusports.R;

class SubmitClickListener3 implements View.OnClickListener {
    final ViewActionHandler fragment;

    SubmitClickListener3(ViewActionHandler viewActionHandler){

        fragment = viewActionHandler;
    }

    /**
     * Asks for confirmation first. Yes goes to SubmitClickListener with this listener, and no only
     * dismisses the dialog.
     */
    @Override
    public void onClick(View v) {

        androidx.appcompat.app.l.a_2 builder = new androidx.appcompat.app
                .l.a_2(fragment.getContext(), R.style.MyAlertDialogStyle);
        builder.a("Are you sure you want to submit ?");
        builder.c(fragment.getContext().getString(R.string.yes),
                new SubmitClickListener(this));
        builder.a(fragment.getContext().getString(R.string.no),
                new DismissClickListener(this));
        builder.a().show();
    }
}
