/*
 * A mutable bean describing one image file and the questions linked to it. Some values have more
 * than one getter: getName, getFileName and getTitle all return the same name, and getLastModified
 * and getModified the same time. The question list starts empty, and setQuestions can replace it,
 * with null too.
 */
package items;

import java.util.ArrayList;
import java.util.List;

import org.eu.thedoc.shelper.zenleren.models.question.Question;

/**
 * An image file of a database's media folder, with the questions that use it.
 */
public class ImageItem {
    private String name;
    private long lastModified;
    private long size;
    private String type;
    private String path;
    private List<Question> questions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Question> getQuestions() {
        // The live list is returned, so a caller that adds to it changes this item.
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
