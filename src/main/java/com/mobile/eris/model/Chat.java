/*
 * Groups one chat's person, translation setting, relation and message array, each stored and
 * returned by plain accessors.
 */
package com.mobile.eris.model;

import java.io.Serializable;

public class Chat extends BaseModel implements Serializable {

    Person person;
    Translate translate;
    /**
     * The array is kept by reference and may be null; getMessages returns that same array, so
     * callers can change its elements.
     */
    Msg[] messages;
    Relation relation;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Translate getTranslate() {
        return translate;
    }

    public void setTranslate(Translate translate) {
        this.translate = translate;
    }

    public Msg[] getMessages() {
        return messages;
    }

    public void setMessages(Msg[] messages) {
        this.messages = messages;
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }


}
