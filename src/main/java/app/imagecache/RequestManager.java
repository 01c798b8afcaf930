package app.imagecache;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Singleton for handling a RequestQueue
 */
public class RequestManager {

    // Hold reference to the singleton class
    private static RequestManager instance;

    // Hold reference the the RequestQueue
    private RequestQueue requestQueue;

    // Handles fetching an image from a URL as Bitmap and associating that Bitmap with an ImageView
    private ImageLoader imageLoader;

    // We need context to instantiate the singleton
    private Context context;


    // Constructor
    private RequestManager(Context context) {
        this.context = context;
        this.requestQueue = getRequestQueue();
    }

    // Get instance of a singleton
    public static synchronized RequestManager getInstance(Context context) {
        // Only the first caller's context is kept; later context arguments are ignored.
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader(){
        // Makes sure the queue exists before it is passed into the loader.
        getRequestQueue();
        if(imageLoader == null)
            imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());

        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag("TAG");
        getRequestQueue().add(request);
    }

    public RequestQueue getRequestQueue() {
        // Created lazily from the stored context. The constructor triggers this too, so later
        // calls reuse the same queue.
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);

        return requestQueue;
    }
}
