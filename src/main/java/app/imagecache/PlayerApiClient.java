/*
 * Fetches account, category, stream, EPG and series data from a player_api.php endpoint with
 * Volley GET requests and hands the parsed results to UI adapters and to static methods of
 * activity and fragment classes. Each load method builds its base URL from the stored Host,
 * Username and Password through buildApiUrl, appends an action and ids where needed, and queues
 * the request through RequestManager. When a response arrives, the listener parses the JSON into
 * Category, Channel, Movie, Series, Episode or plain string values and usually hides a progress
 * bar afterwards. loadShortEpg chains into loadEpgTable. loadSeriesSeasons and loadSeriesEpisodes
 * both order seasons with nextSeasonNo, so a tab index and a season number refer to the same
 * season.
 */
package app.imagecache;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import app.ui.adapter.CategoryAdapter;
import app.ui.adapter.ChannelAdapter;
import app.ui.adapter.EpisodeAdapter;
import app.ui.adapter.MovieAdapter;
import app.ui.adapter.SeriesAdapter;
import app.ui.adapter.SeriesCategoryAdapter;
import app.ui.adapter.VodCategoryAdapter;
import app.data.FavoriteStores;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valbelor.xtremeplay.prp.Activity.DayCounterActivity;
import com.valbelor.xtremeplay.prp.Activity.EPGTableActivity;
import com.valbelor.xtremeplay.prp.Activity.LiveCategoryActivity;
import com.valbelor.xtremeplay.prp.Activity.LiveChannelsActivity;
import com.valbelor.xtremeplay.prp.Activity.MovieCategoryActivity;
import com.valbelor.xtremeplay.prp.Activity.MovieInfoActivity;
import com.valbelor.xtremeplay.prp.Activity.MoviesActivity;
import com.valbelor.xtremeplay.prp.Activity.ProfileActivity;
import com.valbelor.xtremeplay.prp.Activity.SeriesActivity;
import com.valbelor.xtremeplay.prp.Activity.SeriesCategoryActivity;
import com.valbelor.xtremeplay.prp.Activity.SeriesInfoActivity;
import com.valbelor.xtremeplay.prp.Fragments.EPGTable;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.Models.Channel;
import com.valbelor.xtremeplay.prp.Models.Episode;
import com.valbelor.xtremeplay.prp.Models.Movie;
import com.valbelor.xtremeplay.prp.Models.Series;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.JsonUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.TimeZoneFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no request state of its own; every load method returns as soon as its request is queued,
 * and all results reach the UI later from the response listeners.
 */
public class PlayerApiClient {
    /**
     * Reassigned from PreferenceStore.getInstance each time preferences are read, so no call
     * depends on an earlier call having set it.
     */
    private PreferenceStore mPreferenceStore;
    /**
     * Overwritten by whichever category response arrives last, whether live, VOD or series;
     * nothing in this class reads it back.
     */
    private List<Category> mCategory;


    /**
     * Calls the bare API URL with no action, whose response carries a user_info object. Its
     * created_at and exp_date values go to DayCounterActivity as raw strings; if user_info or
     * either key is missing, getString throws, the catch only prints the trace, and neither the
     * counter update nor the progress-bar hide runs.
     */
    public void loadDayCounter(final Context context) {
        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject("user_info");
                                    String CreatedAt = jsonObject.getString("created_at");
                                    String ExpiryDate = jsonObject.getString("exp_date");

                                    // The counter is updated before the progress bar is hidden, so
                                    // the bar goes away only after values are in place.
                                    DayCounterActivity.updateDayCounter(context, CreatedAt, ExpiryDate);
                                    DayCounterActivity.hideDayProgressBar();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network or HTTP failure is only logged here; the day counter
                                // and its progress bar are left as they are.
                                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                            }
                        }
                );
        // The request runs asynchronously on the shared queue, so this method returns before
        // onResponse runs and gives its caller nothing to wait on.
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches series info and fills episodeAdapter with the episodes of the seasonNo-th season
     * present (the season of tab seasonNo, as loadSeriesSeasons adds them), or of the next higher
     * season present.
     */
    public void loadSeriesEpisodes(
            final Context context,
            final int seriesId,
            final int seasonNo,
            final EpisodeAdapter episodeAdapter
    ) {
        // The URL, and so the credentials, are read from preferences when this method is called,
        // not when the response arrives.
        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url + "&action=get_series_info&series_id=" + seriesId,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The episodes object maps season numbers, as string keys, to
                                    // arrays of episode objects; if it is absent the JSONException
                                    // skips loading and the adapter keeps what it had.
                                    JSONObject jsonObject = response.getJSONObject("episodes");
                                    int season = 0;
                                    // Steps from season 0 up to the seasonNo-th present season
                                    // number. With keys "2" and "4": seasonNo 1 gives 2, seasonNo
                                    // 2 gives 4, and seasonNo 3 also gives 4, because nextSeasonNo
                                    // returns its input when no higher key exists.
                                    for (int i = 0; i < seasonNo; i++) season = nextSeasonNo(jsonObject, season);
                                    // With seasonNo 0 the loop does not run and season stays 0, so
                                    // loading starts at key "0" and falls through to the lowest
                                    // present season if "0" is missing.
                                    loadEpisodesFrom(jsonObject, season);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Turns one season's array into Episode objects in array order,
                            // prefixing each title with a running number starting at 1. The
                            // counter advances only for entries that parse, so an entry that fails
                            // is skipped and the following ones keep consecutive numbers: three
                            // entries with the second broken give "1." and "2.".
                            private List<Episode> buildEpisodes(JSONArray jsonArray) {
                                List<Episode> episodes = new ArrayList<>();
                                int episodeCount = 1;

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    try {
                                        JSONObject episodeObject = jsonArray.getJSONObject(j);
                                        String id = JsonUtils.getString(episodeObject, "id");
                                        // Numbering comes from the position in the array, not from
                                        // any episode number the server might send.
                                        String title = episodeCount + ". " + JsonUtils.getString(episodeObject, "title");
                                        String extension = JsonUtils.getString(episodeObject, "container_extension");
                                        String movieImage = "";
                                        String duration = "";
                                        String releaseDate = "";
                                        // The info object is optional. If it or one of its fields
                                        // cannot be read, image and duration are reset to empty
                                        // and releaseDate stays at its empty initial value unless
                                        // it had already been read.
                                        try {
                                            JSONObject infoObject = episodeObject.getJSONObject("info");
                                            movieImage = JsonUtils.getString(infoObject, "movie_image");
                                            duration = JsonUtils.getString(infoObject, "duration");
                                            releaseDate = JsonUtils.getString(infoObject, "releasedate");
                                        } catch (JSONException e) {
                                            movieImage = "";
                                            duration = "";
                                        }

                                        Episode episode = new Episode(
                                                id, title, extension, movieImage, duration,
                                                releaseDate
                                        );

                                        episodes.add(episode);
                                        episodeCount++;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The series-info progress bar is hidden from inside the builder,
                                // so it disappears only once some season array has been found and
                                // built; a response with no matching array leaves it showing.
                                SeriesInfoActivity.progressBar.setVisibility(View.GONE);

                                return episodes;
                            }

                            // A missing season number moves on to the next one
                            private void loadEpisodesFrom(JSONObject jsonObject, int seasonNo) {
                                try {
                                    // getJSONArray throws JSONException when the key is missing or
                                    // its value is not an array, which sends control to the catch
                                    // below to try the next season.
                                    JSONArray jsonArray = jsonObject.getJSONArray(String.valueOf(seasonNo));
                                    List<Episode> episodes = buildEpisodes(jsonArray);
                                    if (String.valueOf(episodes).length() > 0) {
                                        episodeAdapter.setEpisodes(buildEpisodes(jsonArray));
                                    }
                                } catch (JSONException e) {
                                    // Tries the next higher season after a failure. Recursion
                                    // stops because nextSeasonNo only ever returns a larger number
                                    // or its own input: with keys "1" and "3" and a start at 0,
                                    // key "0" fails, season 1 is loaded, and no further call
                                    // happens.
                                    int nextSeasonNo = nextSeasonNo(jsonObject, seasonNo);
                                    // When no higher season exists the adapter is left unchanged.
                                    if (nextSeasonNo > seasonNo) {
                                        loadEpisodesFrom(jsonObject, nextSeasonNo);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged; the adapter and the progress
                                // bar are not touched.
                                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                            }
                        }
                );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Loads the full EPG table of one stream and marks the listing whose id equals selectedEpgId.
     * The time-zone preferences are read once here, before the request, so a change made while it
     * is in flight does not affect this table.
     */
    public void loadEpgTable(final Context context, final int streamId, final String selectedEpgId) {
        mPreferenceStore = PreferenceStore.getInstance(context);
        final String tz = mPreferenceStore.getString("EPGTimeZone");
        final boolean autoTimeZone = mPreferenceStore.getBoolean("EPGAutoTimeZone");
        // Only the text before the first space of the stored EPGTimeZone is used as the zone when
        // automatic time zone is off.
        final String[] timeZone = tz.split(" ");

        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url + "&action=get_simple_data_table&stream_id=" + streamId,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The returned list is not used; results reach the screen only
                                // through the static calls inside parseEpgListings.
                                parseEpgListings(response, selectedEpgId);
                            }

                            // Fills five parallel lists with one entry per listing, in server
                            // order, so index i of every list describes the same programme. Any
                            // code that reorders or filters one list must do the same to the
                            // others. pos ends as the index of the last listing whose id matches
                            // selectedEpgId, or 0 if none does.
                            private List<String> parseEpgListings(JSONObject response, String selectedEpgId) {
                                List<String> epgs = new ArrayList<>();
                                List<String> startTimeList = new ArrayList<>();
                                List<String> endTimeList = new ArrayList<>();
                                List<String> descriptionList = new ArrayList<>();
                                List<String> dateList = new ArrayList<>();

                                try {
                                    JSONArray jsonArray = response.getJSONArray("epg_listings");
                                    int pos = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String time, dateTime;
                                        // Title and description arrive Base64-encoded
                                        // (Base64.DEFAULT). The decoded bytes are read with the
                                        // platform default charset, which is UTF-8 on Android.
                                        String title = new String(Base64.decode(jsonObject.getString("title"), Base64.DEFAULT));
                                        String epgId = jsonObject.getString("id");
                                        String start = jsonObject.getString("start");
                                        String end = jsonObject.getString("end");

                                        // The zone is worked out again for each listing: with
                                        // automatic time zone on it is the device's current
                                        // default zone written as a GMT offset, otherwise the
                                        // first token of the saved preference.
                                        String zone = autoTimeZone
                                                ? TimeZoneFormatter.formatGmtOffset(TimeZone.getDefault())
                                                : timeZone[0];
                                        // Builds "start-end  title" with two spaces before the
                                        // title; dateTime then puts the formatted start date in
                                        // front of that whole string, while epgs keeps only the
                                        // bare title.
                                        time = AppUtils.formatTime(start, zone) + "-"
                                                + AppUtils.formatTime(end, zone) + "  " + title;
                                        dateTime = AppUtils.formatDate(start, zone) + " " + time;
                                        String description = new String(Base64.decode(jsonObject.getString("description"), Base64.DEFAULT));
                                        epgs.add(title);
                                        dateList.add(dateTime);
                                        descriptionList.add(description);
                                        // Start and end are converted separately with the same
                                        // zone, so both lists share one time base.
                                        startTimeList.add(AppUtils.convertTime(start, zone));
                                        endTimeList.add(AppUtils.convertTime(end, zone));
                                        // Ids are compared as strings. The selection passed from
                                        // loadShortEpg has been through Integer.parseInt, so a
                                        // listing id written as "007" there becomes "7" and does
                                        // not match here.
                                        if (epgId.equals(selectedEpgId)) {
                                            pos = i;
                                        }
                                    }
                                    // Large screens get the EPGTable fragment and others get
                                    // EPGTableActivity; both receive the same five lists and pos.
                                    if (AppUtils.isLargeScreen(context)) {
                                        EPGTable.populateGroups(context, epgs, dateList, descriptionList, startTimeList, endTimeList, pos);
                                        EPGTable.hideProgress();
                                    } else {
                                        EPGTableActivity.setupEpgList(context, epgs, dateList, descriptionList, startTimeList, endTimeList, pos);
                                        EPGTableActivity.hideProgressBar();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return dateList;
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged, and the EPG progress bar is
                                // left showing.
                                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                            }
                        }
                );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Parses a live-stream array into Channel objects, leaving out any stream whose category
     * FavoriteStores.favoriteCategories reports through hasCategoryId. An entry that cannot be
     * read as a JSON object, or that makes a JsonUtils call throw JSONException, is skipped while
     * the rest are kept in server order.
     */
    private List<Channel> parseChannels(JSONArray jsonArray) {
        List<Channel> channels = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int categoryId;
                // Catching every Exception turns an unparseable category_id into 0: "7" gives
                // category 7, while "x7" throws NumberFormatException and gives 0, so that channel
                // is checked against live category 0.
                try {
                    categoryId = Integer.parseInt(JsonUtils.getString(jsonObject, "category_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    categoryId = 0;
                }
                // This two-argument Category exists only for the hasCategoryId check and is not
                // stored on the channel.
                Category category = new Category(categoryId, "live");

                if (FavoriteStores.favoriteCategories.hasCategoryId(category)) {
                    continue;
                }
                Channel channel = new Channel(
                        JsonUtils.getString(jsonObject, "name"),
                        JsonUtils.getInt(jsonObject, "stream_id"),
                        JsonUtils.getString(jsonObject, "stream_icon"),
                        JsonUtils.getString(jsonObject, "epg_channel_id"),
                        JsonUtils.getInt(jsonObject, "tv_archive"),
                        JsonUtils.getInt(jsonObject, "tv_archive_duration")
                );
                channels.add(channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    /**
     * Requests the live streams of one category and passes the parsed channels to the adapter,
     * then shows the adapter's item count.
     */
    public void loadLiveStreams(final Context context, int categoryId, final ChannelAdapter channelAdapter) {
        final String url = buildApiUrl(context);
        JsonArrayRequest jsonArrayRequest =
                new JsonArrayRequest(
                        Request.Method.GET,
                        url + "&action=get_live_streams" + "&category_id=" + categoryId,
                        null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // The count shown is the adapter's, which shows this batch.
                                channelAdapter.addChannels(parseChannels(response));
                                LiveChannelsActivity.setChannelCountText(context, channelAdapter.getItemCount());
                                LiveChannelsActivity.hideProgressBar();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure only the progress bar is hidden, and the channel list
                                // and count stay as they were.
                                LiveChannelsActivity.hideProgressBar();
                            }
                        }
                );
        RequestManager.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Asks for a single upcoming listing (limit=1) to learn which programme to highlight, then
     * starts a second request for the full table through loadEpgTable, so the table is always
     * fetched after this response and never in parallel with it.
     */
    public void loadShortEpg(final Context context, final int streamId) {
        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url + "&action=get_short_epg&stream_id=" + streamId + "&limit=1",
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Stays 0 when the response has no epg_listings array or that
                                // array is empty, because both cases throw JSONException and the
                                // catch ignores it; the table is still loaded, just without a
                                // matching selection.
                                int epgId = 0;
                                try {
                                    JSONArray jsonArray = response.getJSONArray("epg_listings");
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    epgId = Integer.parseInt(jsonObject.getString("id"));
                                } catch (JSONException ignore) {
                                }
                                // The table request starts only from the success path; on a
                                // network error no EPG table is requested at all.
                                loadEpgTable(context, streamId, String.valueOf(epgId));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("Shadow", "Error getting EPG" + error.toString());
                            }
                        }
                );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the list an adapter shows: an "All" entry with id 0 and parent 0 when the
     * ParentAllSwitch preference is on, then a "Favorites" entry with id -1 and parent -1 when
     * includeFavorites is set, then the server categories in server order. Categories that
     * FavoriteStores.favoriteCategories reports through hasCategory are dropped, and an entry
     * missing or mistyping category_id, category_name or parent_id is skipped. With the switch on,
     * type live, and server ids 5 and 9 where 9 is dropped, the result is All, Favorites, 5.
     */
    private List<Category> buildCategories(
            Context context,
            JSONArray categoryArray,
            boolean includeFavorites,
            String categoryType
    ) {
        mPreferenceStore = PreferenceStore.getInstance(context);
        boolean showAll = mPreferenceStore.getBoolean("ParentAllSwitch");
        List<Category> categories = new ArrayList<>();
        // The pseudo-entries come first, so adapters see ids 0 and -1 at the top before any server
        // category.
        if (showAll) {
            categories.add(
                    new Category(
                            0,
                            context.getString(R.string.title_all),
                            0,
                            categoryType
                    )
            );
        }
        if (includeFavorites) {
            categories.add(
                    new Category(
                            -1,
                            context.getString(R.string.title_favorites),
                            -1,
                            categoryType
                    )
            );
        }
        for (int i = 0; i < categoryArray.length(); i++) {
            try {
                JSONObject jsonObject = categoryArray.getJSONObject(i);
                Category category = new Category(
                        jsonObject.getInt("category_id"),
                        jsonObject.getString("category_name"),
                        jsonObject.getInt("parent_id"),
                        categoryType
                );
                if (!FavoriteStores.favoriteCategories.hasCategory(category)) {
                    categories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Only live categories get the Favorites pseudo-entry; the VOD and series loaders pass false.
     */
    public void loadLiveCategories(final Context context, final CategoryAdapter categoryAdapter) {
        final String url = buildApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url + "&action=get_live_categories",
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // mCategory is written before the adapter sees the list, so both refer to
                        // the same list object.
                        mCategory = buildCategories(context, response, true, "live");
                        categoryAdapter.setCategories(mCategory);
                        LiveCategoryActivity.hideProgressBar();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the progress bar is hidden and the adapter keeps its previous
                        // categories.
                        LiveCategoryActivity.hideProgressBar();
                    }
                }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    public void loadVodCategories(final Context context, final VodCategoryAdapter vodCategoryAdapter) {
        final String url = buildApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url + "&action=get_vod_categories",
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // No Favorites entry here, though the All entry still depends on the
                        // ParentAllSwitch preference.
                        mCategory = buildCategories(context, response, false, "vod");
                        vodCategoryAdapter.setCategories(mCategory);
                        MovieCategoryActivity.hideProgressBar();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MovieCategoryActivity.hideProgressBar();
                    }
                }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    public void loadSeriesCategories(final Context context, final SeriesCategoryAdapter seriesCategoryAdapter) {
        final String url = buildApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url + "&action=get_series_categories",
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Same shape as the VOD case, with type "series" on every built category.
                        mCategory = buildCategories(context, response, false, "series");
                        seriesCategoryAdapter.setCategories(mCategory);
                        SeriesCategoryActivity.hideProgressBar();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SeriesCategoryActivity.hideProgressBar();
                    }
                }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Returns the XMLTV guide URL for the same host and credentials as buildApiUrl, encoded the
     * same way; it only builds the string and makes no request.
     */
    public String buildXmltvUrl(Context context) {
        mPreferenceStore = PreferenceStore.getInstance(context);
        return mPreferenceStore.getString("Host")
                + "xmltv.php?username=" + Uri.encode(mPreferenceStore.getString("Username"))
                + "&password=" + Uri.encode(mPreferenceStore.getString("Password"));
    }

    /**
     * Loads details of one movie and binds them to MovieInfoActivity. The progress indicator is
     * hidden after the try block, so it goes away whether parsing succeeded or failed, but not
     * when the request itself fails.
     */
    public void loadVodInfo(final Context context, final int vodId) {
        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url + "&action=get_vod_info&vod_id=" + vodId,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject infoObject = response.getJSONObject("info");

                                    // backdrop_path is read as a JSON array of URLs, while every
                                    // other field uses getString.
                                    JSONArray backdropPath = infoObject.optJSONArray("backdrop_path");
                                    String rating = JsonUtils.getString(infoObject, "rating");
                                    String releaseDate = JsonUtils.getString(infoObject, "releasedate");
                                    String genre = JsonUtils.getString(infoObject, "genre");
                                    String duration = JsonUtils.getString(infoObject, "duration");
                                    String director = JsonUtils.getString(infoObject, "director");
                                    String cast = JsonUtils.getString(infoObject, "cast");
                                    String plot = JsonUtils.getString(infoObject, "plot");
                                    String youtubeTrailerId = JsonUtils.getString(infoObject, "youtube_trailer");
                                    MovieInfoActivity.bindMovieDetails(context, backdropPath, rating, releaseDate, genre, duration, director, cast, plot, youtubeTrailerId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after both the success and the JSONException paths.
                                MovieInfoActivity.hideProgress();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged; the progress indicator stays
                                // visible.
                                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                            }
                        }
                );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Requests the VOD streams of one category, passes the parsed movies to addMovies, and shows
     * the adapter's resulting item count.
     */
    public void loadVodStreams(final Context context, int categoryId, final MovieAdapter movieAdapter) {
        final String url = buildApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url + "&action=get_vod_streams" + "&category_id=" + categoryId,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        movieAdapter.addMovies(parseMovies(response));
                        MoviesActivity.showTotalCount(context, movieAdapter.getItemCount());
                        MoviesActivity.hideProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MoviesActivity.hideProgress();
                    }
                }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same filtering and error handling as parseChannels, with category type vod;
     * container_extension, rating and added are passed through as strings.
     */
    private List<Movie> parseMovies(JSONArray jsonArray) {
        List<Movie> movies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int categoryId;
                try {
                    // An unparseable category_id falls back to 0, as in parseChannels.
                    categoryId = Integer.parseInt(JsonUtils.getString(jsonObject, "category_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    categoryId = 0;
                }
                Category category = new Category(categoryId, "vod");

                if (FavoriteStores.favoriteCategories.hasCategoryId(category)) {
                    continue;
                }
                Movie movie = new Movie(
                        JsonUtils.getString(jsonObject, "name"),
                        JsonUtils.getInt(jsonObject, "stream_id"),
                        JsonUtils.getString(jsonObject, "stream_icon"),
                        JsonUtils.getString(jsonObject, "container_extension"),
                        JsonUtils.getString(jsonObject, "rating"),
                        JsonUtils.getString(jsonObject, "added")
                );
                movies.add(movie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return movies;
    }

    /**
     * Uses the bare API URL with no action and passes every user_info field as a string to
     * ProfileActivity, then hides its progress bar. If user_info is missing, neither happens.
     */
    public void loadProfile(final Context context) {
        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("user_info");
                            String username = JsonUtils.getString(jsonObject, "username");
                            String password = JsonUtils.getString(jsonObject, "password");
                            String status = JsonUtils.getString(jsonObject, "status");
                            String createdAt = JsonUtils.getString(jsonObject, "created_at");
                            String expiryDate = JsonUtils.getString(jsonObject, "exp_date");
                            String maxConnections = JsonUtils.getString(jsonObject, "max_connections");
                            String activeConnections = JsonUtils.getString(jsonObject, "active_cons");
                            // The password shown is the one the server returns in user_info, not
                            // the one read from preferences.
                            ProfileActivity.bindProfile(context, username, password, status, createdAt, expiryDate, maxConnections, activeConnections);
                            ProfileActivity.hideProgressBar();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Shadow", "Error getting Movie Info" + error.toString());
                    }
                }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Unlike the live and VOD loaders, the series list goes to setSeries, and the count shown is
     * the adapter's item count afterwards.
     */
    public void loadSeries(final Context context, int categoryId, final SeriesAdapter seriesAdapter) {
        final String url = buildApiUrl(context);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                url + "&action=get_series" + "&category_id=" + categoryId,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        seriesAdapter.setSeries(parseSeries(response));
                        SeriesActivity.showTotalCount(context, seriesAdapter.getItemCount());
                        SeriesActivity.hideProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the progress indicator is hidden.
                        SeriesActivity.hideProgress();
                    }
                }
        );
        RequestManager.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same filtering and error handling as parseChannels and parseMovies, with category type
     * series, the series_id as identifier and cover as image.
     */
    private List<Series> parseSeries(JSONArray jsonArray) {
        List<Series> seriesList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int categoryId;
                try {
                    categoryId = Integer.parseInt(JsonUtils.getString(jsonObject, "category_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    categoryId = 0;
                }
                Category category = new Category(categoryId, "series");

                if (FavoriteStores.favoriteCategories.hasCategoryId(category)) {
                    continue;
                }
                Series series = new Series(
                        JsonUtils.getString(jsonObject, "name"),
                        JsonUtils.getInt(jsonObject, "series_id"),
                        JsonUtils.getString(jsonObject, "cover"),
                        JsonUtils.getString(jsonObject, "director"),
                        JsonUtils.getString(jsonObject, "rating")
                );
                seriesList.add(series);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return seriesList;
    }

    /**
     * Uses the same get_series_info action as loadSeriesSeasons and loadSeriesEpisodes, but as its
     * own request, reading only the info object.
     */
    public void loadSeriesInfo(final Context context, final int seriesId) {
        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url + "&action=get_series_info&series_id=" + seriesId,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                showInfo(response);
                            }

                            private void showInfo(JSONObject response) {
                                try {
                                    JSONObject infoObject = response.getJSONObject("info");

                                    String name = JsonUtils.getString(infoObject, "name");
                                    String cover = JsonUtils.getString(infoObject, "cover");
                                    // Null when backdrop_path is absent or not an array, as in
                                    // loadVodInfo.
                                    JSONArray backdropPath = infoObject.optJSONArray("backdrop_path");
                                    String rating = JsonUtils.getString(infoObject, "rating");
                                    String releaseDate = JsonUtils.getString(infoObject, "releaseDate");
                                    String genre = JsonUtils.getString(infoObject, "genre");
                                    String director = JsonUtils.getString(infoObject, "director");
                                    String cast = JsonUtils.getString(infoObject, "cast");
                                    String plot = JsonUtils.getString(infoObject, "plot");
                                    String youtubeTrailerId = JsonUtils.getString(infoObject, "youtube_trailer");
                                    // The progress bar is hidden only after showSeriesInfo
                                    // returns, and not at all if info is missing.
                                    SeriesInfoActivity.showSeriesInfo(context, name, cover, backdropPath, rating, releaseDate, genre, director, cast, plot, youtubeTrailerId);
                                    SeriesInfoActivity.hideProgressBar();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                            }
                        }
                );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    // Returns the lowest season number above seasonNo, or seasonNo if there is none
    private static int nextSeasonNo(JSONObject seasons, int seasonNo) {
        int next = seasonNo;
        Iterator<String> keys = seasons.keys();
        while (keys.hasNext()) {
            try {
                int n = Integer.parseInt(keys.next());
                // next == seasonNo means no candidate has been found yet, so the first larger key
                // is taken and later ones replace it only if smaller.
                if (n > seasonNo && (next == seasonNo || n < next)) {
                    next = n;
                }
            } catch (NumberFormatException ignore) {
            }
        }
        return next;
    }

    /**
     * Every loader appends "&action=..." to this string, so it must already end inside a query.
     * Host is joined directly to "player_api.php" and needs a trailing "/". Username and password
     * are URL-encoded.
     */
    public String buildApiUrl(Context context) {
        // The preference handle is refreshed here, so each load method picks up changed
        // credentials on its next call.
        mPreferenceStore = PreferenceStore.getInstance(context);
        return mPreferenceStore.getString("Host")
                + "player_api.php?username=" + Uri.encode(mPreferenceStore.getString("Username"))
                + "&password=" + Uri.encode(mPreferenceStore.getString("Password"));
    }

    /**
     * Adds one season tab to SeriesInfoActivity for each season number in the episodes object, in
     * ascending order. When the object is missing a single tab numbered 1 is added instead, so the
     * screen keeps at least one tab.
     */
    public void loadSeriesSeasons(final Context context, final int seriesId) {
        final String url = buildApiUrl(context);
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url + "&action=get_series_info&series_id=" + seriesId,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject("episodes");
                                    // One tab for each season number present, in ascending order,
                                    // so seasons 2 and 4 give the tabs 2 and 4.
                                    int seasonNo = 0;
                                    // The loop ends once nextSeasonNo returns its own input,
                                    // meaning no higher season key exists; each pass calls it
                                    // twice, and each call scans every key.
                                    while (nextSeasonNo(jsonObject, seasonNo) > seasonNo) {
                                        seasonNo = nextSeasonNo(jsonObject, seasonNo);
                                        tryAddSeason(context, jsonObject, seasonNo);
                                    }
                                } catch (JSONException e) {
                                    // The fallback tab is added only when the episodes object
                                    // itself is missing or not an object.
                                    SeriesInfoActivity.addSeasonTab(context, 1);
                                    e.printStackTrace();
                                }
                            }

                            // Collects only the id of each episode; entries that are not objects
                            // or lack an id are skipped with a printed trace.
                            private List<String> collectEpisodeIds(JSONArray jsonArray) {
                                List<String> episodes = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id");
                                        episodes.add(id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return episodes;
                            }

                            // A missing season number moves on to the next one
                            private void tryAddSeason(Context context, JSONObject jsonObject, int seasonNo) {
                                try {
                                    // The season number comes from a present key, so this throws
                                    // only when that key's value is not an array; the catch then
                                    // moves on to the next higher season.
                                    JSONArray jsonArray = jsonObject.getJSONArray(String.valueOf(seasonNo));
                                    List<String> episodes = collectEpisodeIds(jsonArray);
                                    if (String.valueOf(episodes).length() > 0) {
                                        SeriesInfoActivity.addSeasonTab(context, seasonNo);
                                    }
                                } catch (JSONException e) {
                                    int nextSeasonNo = nextSeasonNo(jsonObject, seasonNo);
                                    if (nextSeasonNo > seasonNo) {
                                        // Recursion stops for the same reason as in
                                        // loadEpisodesFrom: the next season number is strictly
                                        // larger, or the call is not made.
                                        tryAddSeason(context, jsonObject, nextSeasonNo);
                                    }
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request is only logged; no tabs are added, including
                                // the fallback tab.
                                Log.e("Shadow", "Error getting Movie Info" + error.toString());
                            }
                        }
                );
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
}
