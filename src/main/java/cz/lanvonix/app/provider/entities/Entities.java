package cz.lanvonix.app.provider.entities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definitions of entities (columns and tables) of local database.
 */
public class Entities {
    /**
     * Prefix of every URI in this class, so changing it changes all of them. A ContentResolver
     * routes a URI only to the provider declared with the same authority.
     */
    public static final String AUTHORITY = "cz.lanvonix.app.provider";

    /**
     * Class containing table definition for column.
     */
    public static final class Column implements BaseColumns {
        public static final String QUESTION_ID = "question_id";
        public static final String COLUMN_ID = "column_id";
        public static final String TEXT = "text";

        public static final Uri COLUMN_URI = (Uri.parse("content://" + AUTHORITY
                + "/columns"));

        /**
         * Private, so the class is never instantiated and only its static constants are used. The
         * other nested classes follow the same rule.
         */
        private Column() {
        }
    }

    /**
     * Class containing table definition for questionary.
     */
    public static final class Questionaries implements BaseColumns {
        public static final String URI = "uri";
        public static final String TITLE = "title";
        public static final String UPDATED = "updated";
        public static final String ANSWERED = "answered";
        public static final String PUBLIC_QUESTIONARY = "public_questionary";
        public static final String ACTIVE = "active";
        public static final String RESPONDED = "responded";
        /**
         * The stored column is named questionary_order, not order, so projections and sort clauses
         * must use this constant's value.
         */
        public static final String ORDER = "questionary_order";
        public static final String SECTION = "section";
        public static final String OWNER = "owner";
        public static final String QUALITY = "quality";
        public static final String EVALUATION = "evaluation";
        public static final String LANGUAGE = "language";
        public static final String INSERTED = "inserted";
        public static final String AUTHOR = "author";

        public static final String WELCOME_MESSAGE = "welcome_message";
        public static final String THANK_MESSAGE = "thank_message";
        public static final String HELP_MESSAGE = "help_message";

        public static final Uri QUESTIONARIES_URI = (Uri.parse("content://"
                + AUTHORITY + "/questionaries"));
        public static final Uri QUESTIONARIES_CACHED_URI = (Uri.parse("content://"
                + AUTHORITY + "/CACHED/questionaries"));
        public static final Uri MY_QUESTIONARIES_URI = (Uri.parse("content://"
                + AUTHORITY + "/questionaries/my"));
        public static final Uri MY_QUESTIONARIES_CACHED_URI = (Uri.parse("content://"
                + AUTHORITY + "/CACHED/questionaries/my"));

        private Questionaries() {
        }
    }

    /**
     * Class containing table definition for questionary session.
     */
    public static final class QuestionarySession implements BaseColumns {
        /**
         * The same column name questionary_id is also declared in Notification, Question and
         * Rating, so one string names that field in each of those tables.
         */
        public static final String QUESTIONARY_ID = "questionary_id";
        public static final String SERVER_UID = "server_uid";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String STATUS = "status";
        /**
         * status and number_of_errors appear with the same spelling in Notification and Rating as
         * well.
         */
        public static final String NUMBER_OF_ERRORS = "number_of_errors";

        public static final Uri QUESTIONARY_SESSION_URI = (Uri.parse("content://"
                + AUTHORITY + "/questionary_session"));

        private QuestionarySession() {
        }
    }

    /**
     * Class containing table definition for notifications.
     */
    public static final class Notification implements BaseColumns {
        public static final String QUESTIONARY_ID = "questionary_id";
        public static final String E_MAIL = "e_mail";
        public static final String STATUS = "status";
        public static final String NUMBER_OF_ERRORS = "number_of_errors";

        public static final Uri NOTIFIOCATION_URI = (Uri.parse("content://"
                + AUTHORITY + "/notification"));

        private Notification() {
        }
    }

    /**
     * Class containing table definition for questions.
     */
    public static final class Question implements BaseColumns {
        public static final String QUESTIONARY_ID = "questionary_id";
        /**
         * The same column name next_id is declared in Option. QuestionPojo and OptionPojo each
         * keep a nextId that drives question navigation.
         */
        public static final String NEXT_ID = "next_id";
        public static final String TEXT = "text";
        public static final String NUM_TEXT = "num_text";
        public static final String REQUIRED = "required";
        public static final String MIN = "min";
        public static final String MAX = "max";
        public static final String TYPE = "type";
        public static final String PRE_HTML = "pre_html";
        public static final String POST_HTML = "post_html";
        /**
         * Stored as own_other_label, matching the ownOtherLabel field in QuestionPojo.
         */
        public static final String OWN_OTHER_LABEL ="own_other_label";

        public static final Uri QUESTION_URI = (Uri.parse("content://"
                + AUTHORITY + "/questions"));

        private Question() {
        }
    }

    /**
     * Class containing table definition for options.
     */
    public static final class Option implements BaseColumns {
        /**
         * Option has both the BaseColumns _ID and its own option_id column, just as OptionPojo
         * keeps both id and optionId.
         */
        public static final String OPTION_ID = "option_id";
        public static final String QUESTION_ID = "question_id";
        public static final String NEXT_ID = "next_id";
        public static final String TEXT = "text";
        public static final String NON_TEXT = "non_text";
        public static final String SCALE_TYPE = "scale_type";
        public static final String FILE_URL = "file_url";

        public static final Uri OPTION_URI = (Uri.parse("content://"
                + AUTHORITY + "/options"));

        private Option() {
        }
    }

    /**
     * Class containing table definition for questions and questionary ranking (rating).
     */
    public static final class Rating implements BaseColumns {
        public static final String QUESTIONARY_ID = "questionary_id";
        public static final String NAME = "name";
        public static final String RATE = "rate";
        public static final String COMMENT = "comment";
        public static final String STATUS = "status";
        public static final String NUMBER_OF_ERRORS = "number_of_errors";

        public static final Uri RATING_URI = (Uri.parse("content://"
                + AUTHORITY + "/rating"));

        private Rating() {
        }
    }

    /**
     * Class containing table definition for questionary results.
     */
    public static final class Result implements BaseColumns {
        public static final String QUESTIONARY_SESSION_ID = "questionary_session_id";
        public static final String QUESTION_ID = "question_id";
        public static final String VALUE = "value";
        public static final String TEXT = "text";
        public static final String DATA = "data";
        public static final String KEY = "key";

        public static final Uri RESULT_URI = (Uri.parse("content://"
                + AUTHORITY + "/result"));
        /**
         * Uses a separate export_results path under the same authority. It is distinct from the
         * result URI above although both sit in this class.
         */
        public static final Uri EXPORT_RESULT_URI = (Uri.parse("content://"
                + AUTHORITY + "/export_results"));

        private Result() {
        }
    }

}
