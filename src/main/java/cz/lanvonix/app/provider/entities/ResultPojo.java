package cz.lanvonix.app.provider.entities;

import java.io.Serializable;

/**
 * One answer to a question: a text, or a key (the option's id, kept as its String) with a value,
 * and for a picture its bytes.
 */
public class ResultPojo implements Serializable {
    private static final long serialVersionUID = -3166379524950377155L;
    Long questionId;
    String text;
    String key;
    String val;
    byte[] file;

    public ResultPojo() {
    }

    public ResultPojo(Long questionId, String text) {
        this.questionId = questionId;
        this.text = text;
    }

    public ResultPojo(Long questionId, Long key, String val) {
        this.questionId = questionId;
        this.key = String.valueOf(key);
        this.val = val;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
