/*
 * Mutable holder for a single category name; Constants keeps a shared list of these.
 */
package talvilix.app.netjalanjalan.model.explore;

public class ModelSubCategories {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
