/*
 * A plain data holder for one shoe search result: sixteen text values, set together by the
 * constructor and readable or replaceable through public fields or matching getters and setters.
 * No value is parsed, checked or derived here, so callers convert quantities or sizes themselves
 * and any field may hold null.
 */
package com.example.hakunamatata.shoesticket.model;

public class SearchShoeData {
    /**
     * Fields are public, so code can skip the setters; a direct write and a setter call change the
     * same value, and a getter sees either one.
     */
    public String ID;

    public String ShoeName;

    public String StockCode;
    public String StyleCode;
    public String ColorCode;

    public String StyleName;
    public String ColorName;
    public String Size;
    /**
     * Quantity and Size stay as text, so a value like "12" must be parsed by the caller, which
     * must also handle text that isn't a number.
     */
    public String Quantity;
    public String Description;
    public String Prod_id;
    /**
     * The three barcode fields are stored independently; nothing here keeps them consistent or
     * prefers one over another.
     */
    public String Prod_barcode;
    public String Prod_barcode1;
    public String Prod_barcode2;
    public String Prod_prodname;
    public String Prod_storenumber;

    /**
     * Every parameter is a String, so passing two arguments in swapped order still compiles and
     * silently fills the wrong fields; keep callers in the order shown here.
     */
    public SearchShoeData(String ID, String shoeName, String stockCode, String styleCode, String colorCode, String styleName, String colorName, String size, String quantity, String description, String prod_id, String prod_barcode, String prod_barcode1, String prod_barcode2, String prod_prodname, String prod_storenumber) {
        // The qualifier is needed only here, because the parameter ID has the same name as the
        // field; the other parameters differ from their fields by letter case.
        this.ID = ID;
        ShoeName = shoeName;
        StockCode = stockCode;
        StyleCode = styleCode;
        ColorCode = colorCode;
        StyleName = styleName;
        ColorName = colorName;
        Size = size;
        Quantity = quantity;
        Description = description;
        Prod_id = prod_id;
        Prod_barcode = prod_barcode;
        Prod_barcode1 = prod_barcode1;
        Prod_barcode2 = prod_barcode2;
        Prod_prodname = prod_prodname;
        Prod_storenumber = prod_storenumber;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getShoeName() {
        return ShoeName;
    }

    public void setShoeName(String shoeName) {
        ShoeName = shoeName;
    }

    public String getStockCode() {
        return StockCode;
    }

    public void setStockCode(String stockCode) {
        StockCode = stockCode;
    }

    public String getStyleName() {
        return StyleName;
    }

    public void setStyleName(String styleName) {
        StyleName = styleName;
    }

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getProd_id() {
        return Prod_id;
    }

    public void setProd_id(String prod_id) {
        Prod_id = prod_id;
    }

    public String getProd_barcode() {
        return Prod_barcode;
    }

    public void setProd_barcode(String prod_barcode) {
        Prod_barcode = prod_barcode;
    }

    public String getProd_barcode1() {
        return Prod_barcode1;
    }

    public void setProd_barcode1(String prod_barcode1) {
        Prod_barcode1 = prod_barcode1;
    }

    public String getProd_barcode2() {
        return Prod_barcode2;
    }

    public void setProd_barcode2(String prod_barcode2) {
        Prod_barcode2 = prod_barcode2;
    }

    public String getProd_prodname() {
        return Prod_prodname;
    }

    public void setProd_prodname(String prod_prodname) {
        Prod_prodname = prod_prodname;
    }

    public String getProd_storenumber() {
        return Prod_storenumber;
    }

    public void setProd_storenumber(String prod_storenumber) {
        Prod_storenumber = prod_storenumber;
    }

    /**
     * These accessors for StyleCode and ColorCode sit apart from the rest but work the same way,
     * reading and writing the public fields directly.
     */
    public String getStyleCode() {
        return StyleCode;
    }

    public void setStyleCode(String styleCode) {
        StyleCode = styleCode;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public void setColorCode(String colorCode) {
        ColorCode = colorCode;
    }
}
