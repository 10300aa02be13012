/*
 * Serializable data holder for one matrix column: two ids, the question's id and the column text,
 * with plain accessors.
 */
package cz.lanvonix.app.provider.entities;

import java.io.Serializable;

/**
 * One column of a matrix question (MatrixScale, MatrixUser).
 */
public class ColumnPojo implements Serializable {
    /**
     * A fixed serialVersionUID lets data serialized earlier still deserialize after compatible
     * changes to the fields.
     */
    private static final long serialVersionUID = 4254335521964386719L;
    /**
     * The Long fields stay null until set, unlike primitive fields, which default to zero.
     */
    Long id;
    Long columnId;
    Long questionId;
    String text;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getColumnId() {
        return columnId;
    }

    public void setColumnId(Long columnId) {
        this.columnId = columnId;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
