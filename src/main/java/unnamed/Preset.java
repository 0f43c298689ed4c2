/*
 * A mutable name paired with a band level array that is stored and returned by reference, so
 * changes to the returned array alter the preset.
 */
package unnamed;

/**
 * An equalizer preset: a name and five band levels on the bars' scale, -15..15.
 */
public class Preset {
    private String name;
    private final int[] bandLevels;

    public Preset(String name, int[] bandLevels) {
        this.name = name;
        this.bandLevels = bandLevels;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getBandLevels() {
        return bandLevels;
    }
}
