// Stand-in for giraffeplayer2's Option (tcking.github.com.giraffeplayer2), which is not served.
// No renderer is rebuilt: an option is only kept, never applied.
package tcking.github.com.giraffeplayer2;

/**
 * One player option: its category (1 format, 2 codec, 4 player), name and value.
 */
public class Option {
    private final int category;
    private final String name;
    private final Object value;

    private Option(int category, String name, Object value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public static Option create(int category, String name, Long value) {
        return new Option(category, name, value);
    }

    public static Option create(int category, String name, String value) {
        return new Option(category, name, value);
    }
}
