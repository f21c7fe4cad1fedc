/*
 * Holds one messenger account: login name and password, profile fields (email, gender, birth date,
 * status message, newsletter and hidden flags), presence state and a personal message text.
 * Profile and credential accessors are synchronized on the instance, busy and online are volatile,
 * and the listener, state and personal-message fields are read and written without locking. The
 * personal message follows its own rules in setPmText: the first call and forced calls store text,
 * and later unforced calls can only keep it or clear it.
 */
package com.ralnerex.messenger;

import calrarel.CalraRel;

import unnamed.TrafficIndicator;

public final class Account {
    private String email;
    private char gender;
    private int day;
    private int month;
    private int year;
    private String statusMessage;
    private String password;
    private final String username;
    private OnlineStatus state;
    private String pmText;
    private boolean newsletter;
    private boolean hidden;
    private boolean firstTime;
    private boolean remembered;
    /**
     * Volatile so a change made on one thread is seen by others without taking the instance lock.
     */
    private volatile boolean busy;
    private volatile boolean online;
    /**
     * A single listener slot: addListener replaces whatever was held, and removeListener clears it
     * only for the same reference.
     */
    private TrafficIndicator listener;

    static {
        CalraRel.classLoaded("com.ralnerex.messenger.p");
    }

    /**
     * Both arguments are required and a null one throws NullPointerException. The username can
     * never change afterwards, while the password can through setPassword.
     */
    public Account(String username, String password) {
        this.remembered = true;
        this.state = OnlineStatus.online;
        this.pmText = null;
        this.firstTime = true;
        this.busy = false;
        this.online = false;
        this.listener = null;
        if(username != null && password != null) {
            this.username = username;
            this.password = password;
        } else {
            throw new NullPointerException("user or password null");
        }
    }

    public final String getUsername() {
        return this.username;
    }

    public final void removeListener(TrafficIndicator indicator) {
        if(this.listener == indicator) {
            this.listener = null;
        }

    }

    public final void addListener(TrafficIndicator indicator) {
        if(this.listener != indicator) {
            this.listener = indicator;
        }

    }

    public final boolean hasPmText() {
        return this.pmText != null;
    }

    /**
     * Returns true only when the password actually changes; passing the current password again
     * returns false and a null one throws.
     */
    public final synchronized boolean setPassword(String newPassword) {
        if(newPassword == null) {
            throw new NullPointerException("password null");
        } else if(!newPassword.equals(this.password)) {
            this.password = newPassword;
            return true;
        } else {
            return false;
        }
    }

    public final synchronized String getPassword() {
        return this.password;
    }

    /**
     * Returns true only for a non-null value that differs from the stored one. The unconditional
     * assignment below means null still clears the email while reporting no change.
     */
    public final synchronized boolean setEmail(String value) {
        boolean changed = false;
        if(value != null && !value.equals(this.email)) {
            this.email = value;
            changed = true;
        }

        this.email = value;
        return changed;
    }

    public final synchronized String getEmail() {
        return this.email;
    }

    public final synchronized void setStatusMessage(String message) {
        this.statusMessage = message;
    }

    public final synchronized String getStatusMessage() {
        return this.statusMessage;
    }

    public final synchronized char getGender() {
        return this.gender;
    }

    public final synchronized void setGender(char value) {
        char upper;
        // Case is folded first, so 'f' is stored as 'F'; any other letter throws and leaves the
        // old value in place.
        if((upper = Character.toUpperCase(value)) != 'M' && upper != 'F') {
            throw new IllegalArgumentException("Gender must be M of F");
        } else {
            this.gender = upper;
        }
    }

    public final synchronized void setDay(int value) {
        this.day = value;
    }

    public final synchronized void setMonth(int value) {
        this.month = value;
    }

    public final synchronized void setYear(int value) {
        this.year = value;
    }

    public final synchronized boolean isNewsletter() {
        return this.newsletter;
    }

    public final synchronized boolean setNewsletter(boolean value) {
        if(value != this.newsletter) {
            this.newsletter = value;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the three parts with dashes and no zero padding, so day 5, month 3, year 1990 gives
     * "5-3-1990"; before any setter runs it is "0-0-0".
     */
    public final synchronized String getDateText() {
        StringBuffer text = new StringBuffer();
        text.append(this.day).append("-").append(this.month).append("-").append(this.year);
        return text.toString();
    }

    public final synchronized boolean isHidden() {
        return this.hidden;
    }

    public final synchronized void setHidden(boolean value) {
        this.hidden = value;
    }

    public final boolean isRemembered() {
        return this.remembered;
    }

    public final void setRemembered(boolean value) {
        this.remembered = value;
    }

    public final OnlineStatus getState() {
        return this.state;
    }

    public final void setState(OnlineStatus value) {
        this.state = value;
    }

    public final boolean isOnline() {
        return this.online;
    }

    public final void setOnline(boolean value) {
        this.online = value;
    }

    /**
     * With no text stored, useDefault chooses between the localized prompt string and an empty
     * string.
     */
    public final String getPmText(boolean useDefault) {
        if(this.pmText != null) {
            return this.pmText;
        } else {
            if(useDefault) {
                return UiResources.getInstance().getString("%TXT_CLICKHERE_PM%");
            } else {
                return "";
            }
        }
    }

    public final void setPmText(String text, boolean force) {
        // Empty text and the localized prompt itself both count as no text, so the prompt shown by
        // getPmText(true) never becomes the stored message.
        if(text != null && (text.length() == 0 || text.equals(UiResources.getInstance().getString("%TXT_CLICKHERE_PM%")))) {
            text = null;
        }

        // After the first call, an unforced non-null text keeps the stored message only when it
        // ends with it and clears it otherwise; with "hi" stored, "say hi" keeps "hi" and "bye"
        // clears it. A null text always clears.
        if(!this.firstTime && !force && text != null) {
            if(this.pmText == null || !text.endsWith(this.pmText)) {
                this.pmText = null;
            }
        } else {
            this.pmText = text;
        }

        this.firstTime = false;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    public final void setBusy(boolean value) {
        this.busy = value;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("com.ralnerex.messenger.p");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
