package com.jallelio.drawportal;

import java.io.Serializable;
import java.util.ArrayList;

// the user's friends (nickname and uid); the activity saves it per user to <uid>contacts.fil
public class ContactList implements Serializable {

    public static final long serialVersionUID = 1L;

    public static class Contact implements Serializable {
        public static final long serialVersionUID = 1L;

        public final String name;
        public final String uid;

        public Contact(String name, String uid) {
            this.name = name;
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public String getUid() {
            return uid;
        }

        // shown in the dialogs' lists
        @Override
        public String toString() {
            return name;
        }
    }

    public final ArrayList<Contact> contacts = new ArrayList<>();

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public boolean hasContact(String name) {
        return indexOf(name) >= 0;
    }

    // a name already listed keeps its place and takes the new uid
    public void AddContact(String name, String uid) {
        int i = indexOf(name);
        if (i >= 0)
            contacts.set(i, new Contact(name, uid));
        else
            contacts.add(new Contact(name, uid));
    }

    public void DeleteContact(String name) {
        int i = indexOf(name);
        if (i >= 0)
            contacts.remove(i);
    }

    private int indexOf(String name) {
        for (int i = 0; i < contacts.size(); i++)
            if (contacts.get(i).name.equals(name))
                return i;
        return -1;
    }
}
