/*
 * Keeps favorite channels in an in-memory list and persists them as an XML file in app-private
 * storage named "favorites_" plus the path plus ".xml". save writes one favorites element per
 * channel holding title, id, icon and epg_id, and load parses that same layout with a pull parser,
 * appending each rebuilt Channel. Lookups compare channels by name only. load never clears the
 * list, so entries already held stay and loaded ones are added after them.
 */
package app.data;

import android.content.Context;
import android.util.Xml;

import com.valbelor.xtremeplay.prp.Models.Channel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ChannelFavoritesStore implements ChannelFavorites, FavoriteStores
{

    /**
     * Holds favorites in insertion order; the index here is the one indexOf returns and removeAt
     * takes.
     */
    List<Channel> channels;

    public ChannelFavoritesStore ()
    {
        channels = new ArrayList<>();
    }

    /**
     * Scans the whole list and keeps overwriting position, so with duplicate names the last match
     * wins; -1 when none match. A channel whose name is null makes equals throw
     * NullPointerException.
     */
    public int indexOf (Channel channel)
    {
        int position = -1;

        for (int i = 0; i < this.size(); i++){

            if (channel.getName().equals(channels.get(i).getName()))
            {
                position = i;
            }
        }

        return position;
    }

    /**
     * Same last-match scan as indexOf, but against a bare title; a null title throws
     * NullPointerException.
     */
    public int indexOfName (String title)
    {
        int position = -1;

        for (int i = 0; i < channels.size(); i++){

            if (title.equals(channels.get(i).getName()))
            {
                position = i;
            }
        }

        return position;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this store.
     */
    public List<Channel> getAll ()
    {
        return channels;
    }


    /**
     * An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void removeAt (int index)
    {
        channels.remove (index);
    }

    public void save(Context context, String path) throws IOException
    {
        Context appContext = context.getApplicationContext();

        // MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
        FileOutputStream fileOutput = appContext.
                openFileOutput("favorites_" + path + ".xml", Context.MODE_PRIVATE);

        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput( fileOutput, "UTF-8" );
        // All entries go inside a single root element, which load does not check for.
        serializer.startDocument(null, true);
        serializer.startTag(null, "root");

        for (int i = 0; i < this.size(); i++)
        {
            serializer.startTag(null, "favorites");

            serializer.startTag(null, "title");
            serializer.text(getChannel(i).getName());
            serializer.endTag(null, "title");

            serializer.startTag(null, "id");
            // The numeric stream id is stored as text and turned back into an int by
            // Integer.valueOf in load.
            serializer.text(String.valueOf(getChannel(i).getStream_id()));
            serializer.endTag(null, "id");

            serializer.startTag(null, "icon");
            serializer.text(getChannel(i).getStream_icon());
            serializer.endTag(null, "icon");

            serializer.startTag(null, "epg_id");
            serializer.text(getChannel(i).getEpg_channel_id());
            serializer.endTag(null, "epg_id");

            serializer.endTag(null, "favorites");
        }
        serializer.endDocument();
        serializer.flush();
        fileOutput.close();
    }

    public int size()
    {
        return channels.size();
    }

    public Channel getChannel(int index)
    {
        return channels.get(index);
    }

    /**
     * Unlike the interface signature, nothing is thrown: parse and I/O errors, including a missing
     * file, are printed, and entries added before the failure remain.
     */
    public void load(Context context, String path)
    {
        FileInputStream fileInput = null;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            fileInput = context.getApplicationContext()
                    .openFileInput("favorites_" + path + ".xml");

            // A null encoding makes the parser detect it from the XML declaration, which save
            // writes as UTF-8.
            xpp.setInput( fileInput, null );

            // Holds the text since the last start tag ("" for an empty element). Field values
            // carry over to the next entry if that entry lacks the tag.
            String text = null;
            int eventType = xpp.getEventType();

            String finalTitle = null;
            String finalId = null;
            String finalIcon = null;
            String finalEpgChannelId = null;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        text = "";
                        break;

                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    // Fields are captured at their closing tag, so each gets the text seen since
                    // its own start tag.
                    case XmlPullParser.END_TAG:
                        String end = xpp.getName();

                        if (end.equals("title")) finalTitle = text;
                        if (end.equals("id")) finalId = text;
                        if (end.equals("icon")) finalIcon = text;
                        if (end.equals("epg_id")) finalEpgChannelId = text;

                        // A closing favorites tag ends one entry; the four values gathered so far
                        // build one Channel.
                        if (end.equals("favorites"))
                        {
                            try
                            {
                                // Example: id text "42" becomes 42; a missing or non-numeric id
                                // throws here, and the catch below skips only that entry while
                                // parsing continues.
                                int streamId = Integer.valueOf(finalId);

                                Channel channel = new Channel (finalTitle,
                                        streamId,
                                        finalIcon,
                                        finalEpgChannelId);

                                this.add(channel);
                            }

                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

                // Advancing after handling keeps the loop ending exactly at END_DOCUMENT.
                eventType = xpp.next();
            }
        }
        catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        finally {
            // The file is closed whether or not the load succeeded.
            try { if (fileInput != null) fileInput.close(); } catch (IOException e) { e.printStackTrace(); }
        }

    }

    /**
     * Appends without a duplicate check; contains or indexOf can be checked first to avoid
     * repeats.
     */
    public void add (Channel channel)
    {
        channels.add(channel);
    }

    public void clear ()
    {
        // Replaces the list instead of emptying it, so a list obtained earlier from getAll keeps
        // the old entries.
        channels = new ArrayList<>();
    }

    /**
     * Matches by name like indexOf and keeps scanning after a match, returning true if any entry
     * matched.
     */
    public boolean contains (Channel channel)
    {
        boolean found = false;

        for (Channel current : getAll())
        {
            if (channel.getName().equals(current.getName()))
            {
                found = true;
            }
        }

        return found;
    }
}
