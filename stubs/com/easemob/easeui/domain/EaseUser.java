// Stand-in for EaseUI's EaseUser (EaseUI is not served by any registry): a chat contact as the app
// shows it, keyed by the chat user name, with the school data the app sets on it. Also the Gson target
// of the contact list from the REST service, so its field names are the JSON keys.
package com.easemob.easeui.domain;

public class EaseUser {

    private String username;
    private String nick;
    private String avatar;
    private String name;
    private int sex;
    private String imId;
    private String phone;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
