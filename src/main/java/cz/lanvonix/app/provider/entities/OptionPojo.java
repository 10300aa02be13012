/*
 * Holds one answer option of a question as a Serializable bean: its ids, two display texts, the id
 * reached next, a file URL and an optional ScaleType. ScaleType converts between scale codes and
 * constants and supplies the labels for each step. getFullText joins the two texts for display.
 */
package cz.lanvonix.app.provider.entities;

import java.io.Serializable;

public class OptionPojo implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable. Changing it makes data serialized under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = -2718857617583985886L;
    Long id;
    Long optionId;
    Long questionId;
    String text;
    String nonText;
    Long nextId;
    ScaleType scaleType;
    String fileUrl;

    /**
     * toString returns the code, so ScaleType.fromString(s.toString()) gives back s for every
     * constant.
     */
    public static enum ScaleType {
        S_11("11"), S_101("101"), S_21012("21012"), S_12345("12345"), S_1234567(
                "1234567");

        private String text;

        ScaleType(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        @Override
        public String toString() {
            return getText();
        }

        /**
         * Matches case-insensitively against each code, so "21012" gives S_21012. A null or
         * unknown code throws RuntimeException rather than returning null.
         */
        public static ScaleType fromString(String text) {
            if (text != null) {
                for (ScaleType b : ScaleType.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            throw new RuntimeException("Invalid option type:" + text);
        }

        /**
         * Builds a new array on each call, with one label per scale step; for example, S_21012
         * gives -2, -1, 0, 1, 2. All five constants have a case, so none of them reaches the
         * default throw.
         */
        public String[] getLabels() {
            String[] ret;
            switch (this) {
            case S_101:
                ret = new String[] { "-1", "0", "1" };
                break;
            case S_11:
                ret = new String[] { "-1", "1" };
                break;
            case S_12345:
                ret = new String[] { "1", "2", "3", "4", "5" };
                break;
            case S_1234567:
                ret = new String[] { "1", "2", "3", "4", "5", "6", "7" };
                break;
            case S_21012:
                ret = new String[] { "-2", "-1", "0", "1", "2" };
                break;
            default:
                throw new RuntimeException("Neznamy typ scale" + toString());
            }
            return ret;
        }

    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNonText() {
        return nonText;
    }

    public void setNonText(String nonText) {
        this.nonText = nonText;
    }

    /**
     * Prefixes nonText and a space only when nonText is non-empty. For example, nonText "A" with
     * text "Yes" gives "A Yes", while an empty or null nonText gives just "Yes".
     */
    public String getFullText() {
        String ret = "";
        if (getNonText() != null && getNonText().length() > 0) {
            ret += getNonText() + " ";
        }
        ret += getText();
        return ret;
    }

    public Long getNextId() {
        return nextId;
    }

    public void setNextId(Long nextId) {
        this.nextId = nextId;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

}
