/*
 * Holds one question of a questionary as a Serializable bean, together with its columns, options
 * and the user's results. The Type enum maps each question-type code to two flags.
 * computeNextQuestionId uses the type, the results and the options to choose the next question.
 * QuestionsPojo's first-question search and back navigation build on that choice. Results are set
 * from outside and cleared by QuestionsPojo.resetResults.
 */
package cz.lanvonix.app.provider.entities;

import java.io.Serializable;
import java.util.List;

public class QuestionPojo implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -1507290876704083541L;
    protected Long id;
    protected Long questionaryId;
    protected Long nextId;
    protected String text;
    protected String numText;
    protected boolean required;
    protected Long min;
    protected Long max;
    protected Type type;
    protected String preHtml;
    protected String postHtml;
    protected String ownOtherLabel;

    protected List<ColumnPojo> columns;
    protected List<OptionPojo> options;
    /**
     * Null until setResults is called. computeNextQuestionId treats null or empty results as no
     * answer yet and returns null for Q_1Ns.
     */
    protected List<ResultPojo> results;

    /**
     * Each constant carries its code, whether the question yields a single result, and whether an
     * own other answer is possible. Only Q_1Ne and Q_MNe allow the other answer. Q_Mn, Q_MNe,
     * Q_Diff, Q_Ord and the four Matrix types are the only ones that are not single-result.
     */
    public static enum Type {
        Q_1N("1N", true, false), Q_1Ns("1Ns", true, false), Q_1Ne("1Ne", true,
                true), Q_1Nm("1Nm", true, false), Q_Mn("Mn", false, false), Q_MNe(
                "MNe", false, true), Q_SText("SText", true, false), Q_LText(
                "LText", true, false), Q_Num("Num", true, false), Q_NonNegativeNum(
                "NonNegativeNum", true, false), Q_PositiveNum("PositiveNum",
                true, false), Q_Diff("Diff", false, false), Q_Scale("Scale",
                true, false), Q_MatrixScale("MatrixScale", false, false), Q_MatrixUser(
                "MatrixUser", false, false), Q_Ord("Ord", false, false), Q_File(
                "File", true, false), Q_MatrixProc("MatrixProc", false, false), Q_MatrixNum(
                "MatrixNum", false, false);

        private String text;
        protected boolean singleResult;
        protected boolean isOtherAnswerPosible;

        Type(String text, boolean singleResult, boolean isOtherAnswerPosible) {
            this.text = text;
            this.singleResult = singleResult;
            this.isOtherAnswerPosible = isOtherAnswerPosible;
        }

        @Override
        public String toString() {
            return getText();
        }

        public String getText() {
            return this.text;
        }

        /**
         * Matches the code case-insensitively, so "mne" gives Q_MNe. A null or unknown code throws
         * RuntimeException.
         */
        public static Type fromString(String text) {
            if (text != null) {
                for (Type b : Type.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            throw new RuntimeException("Invalid question type:" + text);
        }

        public boolean isSingleResult() {
            return singleResult;
        }

        public boolean isOtherAnswerPosible() {
            return isOtherAnswerPosible;
        }

    }

    ;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNextId() {
        return nextId;
    }

    public void setNextId(Long nextId) {
        this.nextId = nextId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNumText() {
        return numText;
    }

    public void setNumText(String numText) {
        this.numText = numText;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Long getMin() {
        return min;
    }

    public void setMin(Long min) {
        this.min = min;
    }

    public Long getMax() {
        return max;
    }

    public void setMax(Long max) {
        this.max = max;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getPreHtml() {
        return preHtml;
    }

    public void setPreHtml(String preHtml) {
        this.preHtml = preHtml;
    }

    public String getPostHtml() {
        return postHtml;
    }

    public void setPostHtml(String postHtml) {
        this.postHtml = postHtml;
    }

    public List<OptionPojo> getOptions() {
        return options;
    }

    public void setOptions(List<OptionPojo> options) {
        this.options = options;
    }

    public Long getQuestionaryId() {
        return questionaryId;
    }

    public void setQuestionaryId(Long questionaryId) {
        this.questionaryId = questionaryId;
    }

    public List<ColumnPojo> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnPojo> columns) {
        this.columns = columns;
    }

    public String getOwnOtherLabel() {
        return ownOtherLabel;
    }

    public void setOwnOtherLabel(String ownOtherLabel) {
        this.ownOtherLabel = ownOtherLabel;
    }

    /**
     * Only Q_1Ns branches on the answer; every other type returns the question's own nextId. A
     * null type makes the switch throw NullPointerException.
     */
    public Long computeNextQuestionId() {
        Long ret;
        switch (getType()) {
        case Q_1Ns:
            if (results == null || results.size() == 0) {
                ret = null;
            } else {
                // Only the first result is used. It is matched to the option whose text equals the
                // result text exactly. For example, options Yes→5 and No→9 with result text No
                // give 9.
                ResultPojo result = results.get(0);
                OptionPojo usersChoice = null;
                for (OptionPojo option : options) {
                    if (option.getText().equals(result.getText())) {
                        usersChoice = option;
                        break;
                    }
                }
                // A matching option may still have a null nextId, and that null is returned. When
                // no option matches, a RuntimeException is thrown instead.
                if (usersChoice != null) {
                    ret = usersChoice.getNextId();
                } else {
                    throw new RuntimeException("Unable to find next id");
                }
            }
            break;

        default:
            ret = getNextId();
        }
        return ret;
    }

    public void setResults(List<ResultPojo> results) {
        this.results = results;
    }

    public List<ResultPojo> getResults() {
        return this.results;
    }
}
