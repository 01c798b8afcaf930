package app.imagecache;

import android.content.Context;

import c.a.a.n;
import c.a.a.o;

import com.android.volley.toolbox.k;
import com.android.volley.toolbox.s;

/**
 * Singleton for handling a RequestQueue
 */
public class RequestManager {

    // Hold reference to the singleton class
    private static RequestManager instance;

    // Hold reference the the RequestQueue
    private o requestQueue;

    // Handles fetching an image from a URL as Bitmap and associating that Bitmap with an ImageView
    private k imageLoader;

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

    public k getImageLoader(){
        // Makes sure the queue exists before it is passed into the loader.
        getRequestQueue();
        if(imageLoader == null)
            imageLoader = new k(requestQueue, new BitmapLruCache());

        return imageLoader;
    }

    public <T> void addToRequestQueue(n<T> request) {
        request.b("TAG");
        getRequestQueue().a(request);
    }

    public o getRequestQueue() {
        // Created lazily from the stored context. The constructor triggers this too, so later
        // calls reuse the same queue.
        if(requestQueue == null)
            requestQueue = s.a(context);

        return requestQueue;
    }
}
