/*
 * Value holder for one entry of the server's store list, with public fields and two getters. There
 * is no getter for Name, so readers use the field directly.
 */
package com.example.hakunamatata.shoesticket.model;

/**
 * One store from the server's list: its ID, its name and the address stored as its store ID.
 */
public class IpAddressData {
    public int IPAddressID;
    public String Name;
    public String IPAddress;

    public IpAddressData(int IPAddressID, String name, String IPAddress) {
        this.IPAddressID = IPAddressID;
        Name = name;
        this.IPAddress = IPAddress;
    }

    public int getIPAddressID() {
        return IPAddressID;
    }

    public String getIPAddress() {
        return IPAddress;
    }
}
