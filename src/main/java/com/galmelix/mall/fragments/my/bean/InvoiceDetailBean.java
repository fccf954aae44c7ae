/*
 * Carries one order's invoice details as sixteen string fields: taxpayer and bank registration
 * data, the invoice's head, type, content and status, the recipient's name, phone and email, the
 * order number, the submit time and an e-invoice link. Every field has exactly one plain getter
 * and setter, so nothing is validated, parsed or formatted here. Dates, statuses and links keep
 * whatever text was assigned, and unset fields stay null.
 */
package com.galmelix.mall.fragments.my.bean;

public class InvoiceDetailBean {
    /**
     * Stored beside registryAddress as a separate field; nothing here keeps the two in step.
     */
    private String invoiceAddress;
    /**
     * The account number is held as text, so leading zeros and separators stay exactly as given.
     */
    private String invoiceBankAccount;
    private String invoiceBankName;// 开户银行
    private String invoiceContent;// 开票项目：
    private String invoiceHead;// 发票抬头
    private String invoiceStatus;// 发票状态
    /**
     * Held as a string, so an identifier that contains letters or leading zeros is not altered.
     */
    private String invoiceTaxpayer;// 纳税人识别号
    private String invoiceTelephone;// 注册电话
    private String invoiceToEmail;// 收票人邮箱
    private String invoiceToName;// 收票人姓名
    private String invoiceToTelephone;// 收票人电话
    /**
     * The type, like the status above, is raw text, and callers compare it as a string.
     */
    private String invoiceType;// 发票类型
    private String orderNo;// 订单号
    private String registryAddress;// 注册地址
    /**
     * Kept in whatever format it arrived in; code that sorts or compares by this time must parse
     * it first.
     */
    private String submitDate;// 下单时间
    /**
     * A plain string; nothing here checks that it forms a usable link before callers open it.
     */
    private String einvoiceLink;// 电子发票连接地址

    public String getInvoiceContent() {
        return invoiceContent;
    }

    public void setInvoiceContent(String invoiceContent) {
        this.invoiceContent = invoiceContent;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getInvoiceBankAccount() {
        return invoiceBankAccount;
    }

    public void setInvoiceBankAccount(String invoiceBankAccount) {
        this.invoiceBankAccount = invoiceBankAccount;
    }

    public String getInvoiceToEmail() {
        return invoiceToEmail;
    }

    public void setInvoiceToEmail(String invoiceToEmail) {
        this.invoiceToEmail = invoiceToEmail;
    }

    public String getInvoiceBankName() {
        return invoiceBankName;
    }

    public void setInvoiceBankName(String invoiceBankName) {
        this.invoiceBankName = invoiceBankName;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getInvoiceTaxpayer() {
        return invoiceTaxpayer;
    }

    public void setInvoiceTaxpayer(String invoiceTaxpayer) {
        this.invoiceTaxpayer = invoiceTaxpayer;
    }

    public String getRegistryAddress() {
        return registryAddress;
    }

    public void setRegistryAddress(String registryAddress) {
        this.registryAddress = registryAddress;
    }

    public String getEinvoiceLink() {
        return einvoiceLink;
    }

    public void setEinvoiceLink(String einvoiceLink) {
        this.einvoiceLink = einvoiceLink;
    }

    public String getInvoiceToTelephone() {
        return invoiceToTelephone;
    }

    public void setInvoiceToTelephone(String invoiceToTelephone) {
        this.invoiceToTelephone = invoiceToTelephone;
    }

    public String getInvoiceHead() {
        return invoiceHead;
    }

    public void setInvoiceHead(String invoiceHead) {
        this.invoiceHead = invoiceHead;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceTelephone() {
        return invoiceTelephone;
    }

    public void setInvoiceTelephone(String invoiceTelephone) {
        this.invoiceTelephone = invoiceTelephone;
    }

    public String getInvoiceToName() {
        return invoiceToName;
    }

    public void setInvoiceToName(String invoiceToName) {
        this.invoiceToName = invoiceToName;
    }

    /**
     * Returns the status text unchanged, or null when it was never set.
     */
    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }
}
