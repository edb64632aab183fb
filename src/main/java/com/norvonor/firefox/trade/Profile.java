package com.norvonor.firefox.trade;

import com.norvonor.firefox.util.Formatter;

public class Profile
  {
    private String name;
    private String phone;
    private String email;
    private String encryptedNote;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getPhone() {
      return phone;
    }

    public void setPhone(String phone) {
      this.phone = phone;
    }

    public String getEmail() {
      return email;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    /**
     * Null or empty encryptedNote yields "" without calling Formatter.decrypt. Otherwise the
     * stored text is decrypted on every call and nothing is cached.
     */
    public String getNote() {
      return encryptedNote==null||encryptedNote.isEmpty()?"":Formatter.decrypt(encryptedNote);
    }

    public void setEncryptedNote(String encryptedNote) {
      this.encryptedNote = encryptedNote;
    }
  }
