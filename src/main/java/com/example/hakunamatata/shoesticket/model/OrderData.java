/*
 * Holds one ticket as MainActivity.parseTickets builds it: sixteen JSON values passed to the
 * constructor in field order. The fields are public, and most are reached through getters. Only
 * the three colours and the next stage have setters, so those four are the values that can be
 * changed through methods after loading. Numbers such as Size and CurrentStock stay text, and any
 * reader must parse them.
 */
package com.example.hakunamatata.shoesticket.model;

/**
 * Plain holder for one ticket row. Every field is a String, as the server sends it.
 */
public class OrderData {
    /**
     * MainActivity.isListed compares this with String.equals, so it is the key that keeps a ticket
     * from being listed twice.
     */
    public String TicketID;
    public String CreatedDate;
    public String RackLocation;
    public String StockCode;
    public String ColorCode;
    public String Size;
    public String CustomerName;
    public String EmployeeName;
    public String CurrentStock;
    public String TicketBackgroundColor;
    public String TicketGoneColor;
    public String TicketButtonColor;
    public String TicketNextStage;
    public String OrderStatus;
    public String EmployeeID;
    public String ShoeID;

    /**
     * Sixteen String parameters assigned by position to the fields in declaration order.
     */
    public OrderData(String ticketID, String createdDate, String rackLocation, String stockCode, String colorCode, String size, String customerName, String employeeName, String currentStock, String ticketBackgroundColor, String ticketGoneColor, String ticketButtonColor, String ticketNextStage, String orderStatus, String employeeID, String shoeID) {
        // No null checks here. MainActivity's getString calls throw on a missing key before
        // construction, so the rows built there hold no null fields.
        TicketID = ticketID;
        CreatedDate = createdDate;
        RackLocation = rackLocation;
        StockCode = stockCode;
        ColorCode = colorCode;
        Size = size;
        CustomerName = customerName;
        EmployeeName = employeeName;
        CurrentStock = currentStock;
        TicketBackgroundColor = ticketBackgroundColor;
        TicketGoneColor = ticketGoneColor;
        TicketButtonColor = ticketButtonColor;
        TicketNextStage = ticketNextStage;
        OrderStatus = orderStatus;
        EmployeeID = employeeID;
        ShoeID = shoeID;
    }

    public String getTicketID() {
        return TicketID;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getRackLocation() {
        return RackLocation;
    }

    public String getStockCode() {
        return StockCode;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public String getSize() {
        return Size;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getCurrentStock() {
        return CurrentStock;
    }

    public String getTicketBackgroundColor() {
        return TicketBackgroundColor;
    }

    public void setTicketBackgroundColor(String ticketBackgroundColor) {
        // Changes the row in place. The adapter's list holds this same object, so a rebind of that
        // row shows the new value.
        TicketBackgroundColor = ticketBackgroundColor;
    }

    public String getTicketGoneColor() {
        return TicketGoneColor;
    }

    public void setTicketGoneColor(String ticketGoneColor) {
        TicketGoneColor = ticketGoneColor;
    }

    public String getTicketButtonColor() {
        return TicketButtonColor;
    }

    public void setTicketButtonColor(String ticketButtonColor) {
        TicketButtonColor = ticketButtonColor;
    }

    public String getTicketNextStage() {
        return TicketNextStage;
    }

    public void setTicketNextStage(String ticketNextStage) {
        // Like the colour setters, this edits the listed object itself and not a copy.
        TicketNextStage = ticketNextStage;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public String getEmployeeID() {
        return EmployeeID;
    }

    public String getShoeID() {
        return ShoeID;
    }
}
