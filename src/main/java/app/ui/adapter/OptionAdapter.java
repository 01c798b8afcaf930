/*
 * Backs a RecyclerView of menu options, each row showing an Option's name and icon resource, with
 * the tap action chosen only by the row's position. Positions 0 to 4 open the settings, speed
 * test, parental control, help and about screens with a transition. Position 5 asks to sign out,
 * and 6 returns to MainActivity and closes the current screen. Each new holder replaces the
 * context field with its row's context, and every action casts that context to an Activity.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.Activity.AboutUsActivity;
import com.valbelor.xtremeplay.prp.Activity.HelpActivity;
import com.valbelor.xtremeplay.prp.Activity.MainActivity;
import com.valbelor.xtremeplay.prp.Activity.ParentalControlActivity;
import com.valbelor.xtremeplay.prp.Activity.SettingsActivity;
import com.valbelor.xtremeplay.prp.Activity.SpeedTestActivity;
import com.valbelor.xtremeplay.prp.Models.Option;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.ActivityTransitions;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    /**
     * Overwritten by each OptionViewHolder with its row's context; the click actions cast it to
     * AppCompatActivity or Activity, so it has to belong to an activity.
     */
    private Context context;
    private PreferenceStore prefs;
    private ArrayList<Option> options;

    public OptionAdapter(Context context, final AppCompatActivity activity, ArrayList<Option> options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Opens MainActivity with the app's transition and then finishes the current activity, so back
     * navigation does not return here.
     */
    private void goToMain() {
        Intent intent = new Intent(context, MainActivity.class);
        Activity activity = (AppCompatActivity) context;
        ActivityTransitions.startActivityWithTransition(activity, intent);
        activity.finish();
    }

    /**
     * Shows a confirmation dialog styled by DialogStyle, and only the positive button acts.
     */
    private void signOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setTitle(context.getString(R.string.sign_out_title));
        builder.setPositiveButton(context.getString(R.string.sign_out_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Credentials are cleared before MainActivity starts, so it reads the emptied
                // preferences.
                clearCredentials();
                Intent intent = new Intent(context, MainActivity.class);
                // Unlike goToMain, this start uses no transition.
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
        builder.setNegativeButton(context.getString(R.string.sign_out_no), new DialogInterface.OnClickListener() {
            // Does nothing; the dialog closes itself on either button.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Blanks the host, username and password and turns RememberMe off, so the keys stay present
     * with empty values.
     */
    private void clearCredentials() {
        prefs = PreferenceStore.getInstance(context);
        prefs.putString("Host", "");
        prefs.putString("Username", "");
        prefs.putString("Password", "");
        prefs.putBoolean("RememberMe", false);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * The listener keeps the bind-time position, and the annotation silences lint's warning about
     * using this parameter outside the bind call.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        holder.optionName.setText(options.get(position).getName());
        holder.optionIcon.setImageResource(options.get(position).getImage());
        // The action depends on the option's position in the list
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch assumes the options come in this fixed order, and positions past 6
                // match no branch, so tapping them does nothing.
                if (position == 0) {
                    Intent intent = new Intent(context, SettingsActivity.class);
                    ActivityTransitions.startActivityWithTransition((AppCompatActivity) context, intent);
                }

                if (position == 1) {
                    Intent intent = new Intent(context, SpeedTestActivity.class);
                    ActivityTransitions.startActivityWithTransition((AppCompatActivity) context, intent);
                }

                if (position == 2) {
                    Intent intent = new Intent(context, ParentalControlActivity.class);
                    ActivityTransitions.startActivityWithTransition((AppCompatActivity) context, intent);
                }

                if (position == 3) {
                    Intent intent = new Intent(context, HelpActivity.class);
                    ActivityTransitions.startActivityWithTransition((AppCompatActivity) context, intent);
                }

                if (position == 4) {
                    Intent intent = new Intent(context, AboutUsActivity.class);
                    ActivityTransitions.startActivityWithTransition((AppCompatActivity) context, intent);
                }

                if (position == 5) {
                    signOut();
                }
                if (position == 6) {
                    goToMain();
                }
            }
        });
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, which the holder then copies into the adapter's
        // context field.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.option_layout, parent, false);
        return new OptionViewHolder(view);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView optionName;
        ImageView optionIcon;

        public OptionViewHolder(View itemView) {
            super(itemView);
            // This sets the outer adapter's shared context, not a holder field, so the last holder
            // created decides the context every action uses.
            context = this.itemView.getContext();
            optionName = itemView.findViewById(R.id.option_name);
            optionIcon = itemView.findViewById(R.id.option_icon);
        }
    }
}
