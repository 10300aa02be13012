/*
 * Serializable data holder for one questionary: summary fields, messages, counters, the Date
 * filling started and its QuestionsPojo. Only isLoadedDeatil has logic; everything else is plain
 * field access. Serialization carries the questions and the start time along, so QuestionsPojo
 * must itself be serializable or writing fails with NotSerializableException.
 */
package cz.lanvonix.app.provider.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A questionary: its summary from the lists, its texts and questions from the detail, and the time
 * the user started filling it.
 */
public class QuestionaryPojo implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored serialized copies readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = 5396711563042934165L;
    /**
     * id is a Long and stays null until set, while the primitive fields below default to 0 or
     * false.
     */
    Long id;
    String uri;
    String title;
    String author;
    String section;
    String language;
    String owner;
    /**
     * quality is the only floating-point field; the counters are ints.
     */
    double quality;
    int updated;
    int evaluation;
    int responded;
    int order;
    /**
     * Both flags read false on an object whose setters were never called.
     */
    boolean active;
    boolean publicQuestionary;
    String welcomeMessage;
    String thankMessage;
    String helpMessage;
    int countOfResponses;
    int numberOfQuestionaryToSend;
    /**
     * The Date is held as given, and getStartTime returns that same instance, so changing it
     * changes this object.
     */
    Date startTime;
    /**
     * Stays null until the detail with questions is set.
     */
    QuestionsPojo questions;

    /**
     * The detail is loaded once the questionary holds its questions.
     */
    public boolean isLoadedDeatil() {
        // A null value and an empty one both read as not loaded, so a detail holding no questions
        // looks unloaded.
        return questions != null && !questions.isEmpty();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public double getQuality() {
        return quality;
    }

    public void setQuality(double quality) {
        this.quality = quality;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public int getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public int getResponded() {
        return responded;
    }

    public void setResponded(int responded) {
        this.responded = responded;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPublicQuestionary() {
        return publicQuestionary;
    }

    public void setPublicQuestionary(boolean publicQuestionary) {
        this.publicQuestionary = publicQuestionary;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getThankMessage() {
        return thankMessage;
    }

    public void setThankMessage(String thankMessage) {
        this.thankMessage = thankMessage;
    }

    public String getHelpMessage() {
        return helpMessage;
    }

    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }

    public int getCountOfResponses() {
        return countOfResponses;
    }

    public void setCountOfResponses(int countOfResponses) {
        this.countOfResponses = countOfResponses;
    }

    public int getNumberOfQuestionaryToSend() {
        return numberOfQuestionaryToSend;
    }

    public void setNumberOfQuestionaryToSend(int numberOfQuestionaryToSend) {
        this.numberOfQuestionaryToSend = numberOfQuestionaryToSend;
    }

    /**
     * Returns the stored instance itself, not a copy.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns null until setQuestions runs, so callers can check isLoadedDeatil first.
     */
    public QuestionsPojo getQuestions() {
        return questions;
    }

    /**
     * Setting empty questions still leaves isLoadedDeatil false.
     */
    public void setQuestions(QuestionsPojo questions) {
        this.questions = questions;
    }
}
