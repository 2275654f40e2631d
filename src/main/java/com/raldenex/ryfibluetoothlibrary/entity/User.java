/*
 * Plain holder of one scale user's fields as strings: each getter returns what its setter stored,
 * and a field that was never set reads back as null. Nothing here converts or checks the values,
 * so a non-numeric height or age is kept exactly as given.
 */
package com.raldenex.ryfibluetoothlibrary.entity;

/**
 * A user stored on the scale (height in cm, age in years), each field as decimal text.
 */
public class User {

    private String cmdId;
    private String account;
    private String index;
    private String numericalOder;
    /**
     * BluetoothService.WriteValue(cmd, account, height, age, sex) parses text like this as decimal
     * and keeps only its low 8 bits, so a value above 255 wraps on the way to the scale.
     */
    private String height;
    private String age;
    private String sex;

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getNumericalOder() {
        return numericalOder;
    }

    public void setNumericalOder(String numericalOder) {
        this.numericalOder = numericalOder;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
