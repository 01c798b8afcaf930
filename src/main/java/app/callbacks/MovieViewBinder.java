/*
 * Single-method contract for binding one Movie onto a poster ImageView and title TextView.
 */
package app.callbacks;

import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.xtremeplay.prp.Models.Movie;

public interface MovieViewBinder {
    void bind(Movie model, ImageView poster, TextView title);
}
