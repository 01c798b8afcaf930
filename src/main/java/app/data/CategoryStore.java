package app.data;

import android.content.Context;
import android.util.Xml;

import com.valbelor.xtremeplay.prp.Models.Category;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class Implements CategoryFavorites and FavoriteStores
 * and its responsible for storing and fetching categories.
 */
public class CategoryStore implements CategoryFavorites, FavoriteStores {

    // We have a list of Category Model and we want to
    // fetch and store data on this list.
    List<Category> categories ;

    // Create an empty-list upon instantiating of this object.
    public CategoryStore() {
        // The list starts empty, so size() is 0 and every index lookup returns -1 until items are
        // added or loaded.
        categories = new ArrayList<>();
    }
    // This method returns index of a given Category classed object.
    @Override
    public int indexOf(Category c) {
        // Set index to -1 by default.
        int index = -1;

        // Iterate through the list.
        for (int i = 0; i<this.size(); i++)
        {
            // Keep the index of the last item with the same name and type.
            if (c.getCategory_name().equals(this.categories.get(i).getCategory_name()) &
                    c.getType().equals(this.categories.get(i).getType())) {
                // The scan keeps going after a match, so with duplicates the highest matching
                // index wins.
                index = i;
            }
        }
        // Returns -1 for an empty list or when no item matches both name and type.
        return index;

    }

    // This method returns index of a given category as string value.
    @Override
    public int indexOfName(String name) {
        // Set index to -1 by default.
        int index = -1;

        // Iterate through the list.
        for (int i = 0; i < this.categories.size(); i++) {
            // Keep the index of the last item with the same name.
            if (name.equals(this.categories.get(i).getCategory_name())) {
                // Only the name is compared here, so items of different types with one name
                // resolve to the last of them.
                index = i;
            }
        }
        return index;
    }

    // This method reinitalizes the List datatype thereby clearing it.
    @Override
    public void clear() {

        // A new list replaces the old one, so a list obtained earlier from getCategories() keeps
        // its old items.
        this.categories = new ArrayList<>();

    }

    // Removes Category Item at a given index from the list.
    @Override
    public void removeAt(int position) {
        // A position outside 0..size()-1 throws IndexOutOfBoundsException.
        this.categories.remove(position);
    }

    // Stores Category listData in an XML file specified by location-key.
    @Override
    public void save(Context context, String location) throws IOException
    {
        // Fetch our app's context.
        Context appContext = context.getApplicationContext();

        // Finalize the file name into which to consume data.
        String fileName = "parentalcontol_" + location + ".xml";

        // Open a file-stream.
        FileOutputStream output = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);

        // Deploy Android-specific object for XML stream serialization.
        XmlSerializer serialize = Xml.newSerializer();
        // The file name must stay the same as the one load() opens. MODE_PRIVATE replaces any
        // earlier file with that name.
        serialize.setOutput(output, "UTF-8");

        // Add our datatypes to the XML.
        serialize.startDocument(null, true);
        serialize.startTag(null,"root");

        // Iterate through our list and add each item in the list to the XML-File.
        for (int i=0; i<this.size(); i++){
            // Each item becomes one parentals element holding title, id, parent_id and type, and
            // load() builds a Category only when parentals closes.
            serialize.startTag(null,"parentals");

            serialize.startTag(null,"title");
            serialize.text(this.get(i).getCategory_name());
            serialize.endTag(null,"title");

            serialize.startTag(null,"id");
            serialize.text(String.valueOf(this.get(i).getCategory_id()));
            serialize.endTag(null,"id");


            serialize.startTag(null,"parent_id");
            serialize.text(String.valueOf(this.get(i).getParent_id()));
            serialize.endTag(null,"parent_id");

            serialize.startTag(null,"type");
            serialize.text(this.get(i).getType());
            serialize.endTag(null,"type");

            serialize.endTag(null,"parentals");

        }

        // endDocument also closes the open root tag before the stream is flushed.
        serialize.endDocument();
        serialize.flush();
        output.close();
    }

    // Returns the length of the category List.
    @Override
    public int size() {

        return this.categories.size();
    }
    // Returns the Category at a given position.
    public Category get(int position) {
        // A position outside 0..size()-1 throws IndexOutOfBoundsException.
        return this.categories.get(position);
    }

    @Override
    public void load(Context context, String location) {
        // Declare and initialize the variables.
        String id = null, title = null, parentId = null, type = null;
        // These values carry over between entries and are not reset after each parentals element.
        String text = null;
        // Object to be consumed in parsing and filling data structures.
        Category cat;
        // Our XML - String Parser object and a File Stream object.
        XmlPullParser xpp;
        FileInputStream input = null;
        try {
            // Fetch an instance of XML-Pull Parser from Factory.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            // Enable namespace processing.
            factory.setNamespaceAware(true);

            // Deploy the instance.
            xpp = factory.newPullParser();

            // Open the Input-stream.
            Context appContext = context.getApplicationContext();
            // A missing file throws FileNotFoundException, which is caught below and leaves the
            // list unchanged.
            input = appContext.openFileInput("parentalcontol_"+location+".xml");

            // Feed the XML-Pull Parser Object with XML data.
            xpp.setInput(input, null);

            // Consume the first parsed Tag from the Data-pile.
            int eventType = xpp.getEventType();
            // The value taken at each end tag is the text read since the last start tag, so an
            // empty element gives "".
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Determine the TAG
                switch (eventType)
                {
                    // Handle the Varied Tags.
                    case XmlPullParser.START_TAG: text = ""; break;

                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    // When we Reach an END-Tag or closing tag.
                    case XmlPullParser.END_TAG:
                        String tag = xpp.getName();
                        if (tag.equals("title")) {
                            title = text;
                        }
                        if (tag.equals("id")) {
                            id = text;
                        }
                        if (tag.equals("parent_id")) {
                            parentId = text;
                        }

                        if (tag.equals("type")) {
                            type = text;
                        }

                        if (tag.equals("parentals")) {

                            try {
                                // Create a new Category; a malformed entry is only logged.
                                cat = new Category(Integer.valueOf(id), title, Integer.valueOf(parentId), type);
                                // Loaded items are appended to the existing ones, so loading twice
                                // without clear() duplicates entries.
                                this.add(cat);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

                // Proceed to the next Tag.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // A parse error stops loading, but entries added before it stay in the list.
            // Gracefully handle any Exception incited by XML.
            e.printStackTrace();
        } finally {
            // The file is closed whether or not the load succeeded.
            try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    // Returns a boolean 'true' if a category with the same id and type exists in the list.
    @Override
    public boolean hasCategoryId(Category compare) {

        // Set default value to false by default.
        boolean exists = false;

        // Iterate through all items in the list and compare its values with
        // the given object.
        for (Category c : this.getCategories())
        {
            boolean match = false;
            // Names are not compared here, unlike indexOf and hasCategory.
            boolean idMatch = (compare.getCategory_id() == c.getCategory_id());
            if (compare.getType().equals(c.getType()) & idMatch)
            {
                match = true;
            }

            if (match)
            {
                exists = true;
            }
        }


        // True if any item matches. The scan does not stop at the first match.
        return exists;
    }


    // Returns the category List.
    public List<Category> getCategories() {
        // This is the live list, so changes made through it change the store until clear()
        // replaces it.
        return this.categories;
    }

    // Adds an item (given) to the list.
    @Override
    public void add(Category category) {
        this.categories.add(category);
    }

    // Returns 'true' if a category with the same id, name and type exists in the list.
    // The list itself is left unchanged.
    @Override
    public boolean hasCategory(Category target) {
        boolean exists = false;
        for (Category c : this.getCategories())
        {
            boolean match = false;
            // Unlike hasCategoryId, the name must match as well as id and type.
            boolean idAndNameMatch = (target.getCategory_id() == c.getCategory_id() & target.getCategory_name().equals(c.getCategory_name()));
            if (target.getType().equals(c.getType()) & idAndNameMatch)
            {
                match = true;
            }

            if (match)
            {
                exists = true;
            }
        }


        return exists;
    }

}
