/*
 * Writes an order or quotation PDF between start() and finish(). buildPdf picks the data source
 * and passes its fields to printHeader, which prints the header lines and the table column labels.
 * It then calls printRow for each detail line and ends with printTotal. printRow adds to the row
 * counter and totals held in fields, and printTotal reads them. These fields are never reset, so a
 * second buildPdf on the same instance would carry on the numbering and the sums.
 */
package com.garvitro.prx.util.pdf;

import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.QuotationProductActivity;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.QuotationData;
import com.garvitro.prx.model.QuotationDetail;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Date;

/**
 * Order summary: order header (number, date, party, area, supplier, status, reference, remark), a
 * table of product lines (packing, qty, free, rate, discount %, amount) and the totals. From the
 * quotation screen the quotation just saved there is printed, otherwise the saved order with the id.
 */
public class OrderReportBuilder extends ReportBuilder {
    /**
     * Running row number and the sums of quantity, free quantity and line amount, filled in by
     * printRow and printed by printTotal.
     */
    private int rows, totalQty, totalFree;
    private double totalAmount;

    public OrderReportBuilder(PDFContext context, AbstractActivity activity) throws Exception {
        super(context, 0.5, 0.5, 0.5, 0.5, 20);
    }

    public void buildPdf(Date orderDate, AbstractActivity context, int orderId) throws Exception {
        start();
        // On the quotation screen, orderId is not used. In both branches, the orderDate argument
        // is used only when the record has no date of its own.
        if (context instanceof QuotationProductActivity) {
            QuotationData quotation = ((QuotationProductActivity) context).getOrder();
            printHeader("Quotation", quotation.getOrderNumber(), quotation.getOrderDate() != null ? quotation.getOrderDate() : orderDate,
                    quotation.getOrderTime(), quotation.getPartyName(), quotation.getArea(), quotation.getSuppiler(), quotation.getStatus(),
                    quotation.getReference(), quotation.getRemark());
            for (QuotationDetail detail : quotation.getLstDetails())
                printRow(detail.getProductName(), detail.getPacking(), detail.getQty(), detail.getFreeQty(), detail.getNetRate(), detail.getDiscountRate(), detail.getAmount());
            printTotal(quotation.getDiscount());
        } else {
            PartyOrder order = context.getDbService().getPartyOrderById(orderId);
            // A missing order throws after start() has run, so finish() is never reached.
            if (order == null)
                throw new Exception("Order " + orderId + " not found");
            printHeader("Order Summary", order.getOrderNumber(), order.getOrderDate() != null ? order.getOrderDate() : orderDate,
                    order.getOrderTime(), order.getPartyName(), order.getArea(), order.getSuppiler(), order.getStatus(),
                    order.getReference(), order.getRemark());
            for (PartyOrderDetail detail : order.getLstDetails())
                printRow(detail.getProductName(), detail.getPacking(), detail.getQty(), detail.getFreeQty(), detail.getNetRate(), detail.getDiscountRate(), detail.getAmount());
            printTotal(order.getDiscount());
        }
        finish();
    }

    private void printHeader(String title, String number, Date date, String time, String party, String area, String supplier,
                             String status, String reference, String remark) throws Exception {
        print(title, 0, STYLE.BOLD, 14, 0);
        newLine();
        // Date and time are joined into one value, for example "05-03-2021 10:30 AM", printed
        // after "Date:" at column 10.
        printPair("No", number, "Date", CommonUtils.formatDateForDisplay(date, "dd-MM-yyyy") + " "
                + CommonUtils.formatTime(CommonUtils.toTime(time), "hh:mm a"));
        printPair("Party", CommonUtils.capitalizeString(party), "Area", CommonUtils.capitalizeString(area));
        printPair("Supplier", supplier, "Status", status);
        printPair("Reference", reference, "Remark", remark);
        printLine(true);
        print("#", 0, STYLE.BOLD);
        print("Product", 1, STYLE.BOLD);
        print("Packing", 8, STYLE.BOLD);
        print("Qty", 10, STYLE.BOLD);
        print("Free", 11.5, STYLE.BOLD);
        print("Rate", 13, STYLE.BOLD);
        print("Disc %", 15, STYLE.BOLD);
        print("Amount", 17, STYLE.BOLD);
        printLine(true);
    }

    /**
     * One line with "label: value" at column 0 and at column 10; empty values are left out.
     */
    private void printPair(String label1, String value1, String label2, String value2) throws Exception {
        boolean printed = false;
        // The isEmpty check runs before trim so a null value is never trimmed. A whitespace-only
        // value is also skipped: with reference "  " and remark "x", only "Remark: x" is printed,
        // at column 10.
        if (!CommonUtils.isEmpty(value1) && !CommonUtils.isEmpty(value1.trim())) {
            print(label1 + ": " + value1.trim(), 0, 40);
            printed = true;
        }
        if (!CommonUtils.isEmpty(value2) && !CommonUtils.isEmpty(value2.trim())) {
            print(label2 + ": " + value2.trim(), 10, 40);
            printed = true;
        }
        // If both values are empty, the pair takes no line at all.
        if (printed)
            newLine();
    }

    private void printRow(String product, String packing, int qty, int free, double rate, double discount, double amount) throws Exception {
        // The totals add up the amounts as stored; the amount is not recalculated from qty, rate
        // and discount.
        totalQty += qty;
        totalFree += free;
        totalAmount += amount;
        print(String.valueOf(++rows), 0);
        print(CommonUtils.emptyIfNull(product), 1, 26);
        print(CommonUtils.emptyIfNull(packing), 8, 8);
        print(String.valueOf(qty), 10);
        // A free quantity or discount of 0 prints as a blank cell instead of 0.
        print(free > 0 ? String.valueOf(free) : "", 11.5);
        print(CommonUtils.formatAmount(rate), 13);
        print(discount > 0 ? CommonUtils.formatAmount(discount) : "", 15);
        print(CommonUtils.formatAmount(amount), 17);
        newLine();
    }

    private void printTotal(double orderDiscount) throws Exception {
        printLine(true);
        print("Total", 1, STYLE.BOLD);
        print(String.valueOf(totalQty), 10, STYLE.BOLD);
        print(totalFree > 0 ? String.valueOf(totalFree) : "", 11.5, STYLE.BOLD);
        // Totals use the same columns as the row figures (10, 11.5 and 17), so they sit under
        // their columns.
        print(CommonUtils.formatAmount(totalAmount), 17, STYLE.BOLD);
        newLine();
        // The order-level discount is only printed as a percentage; the total amount above is the
        // plain sum of line amounts.
        if (orderDiscount > 0) {
            print("Discount: " + CommonUtils.formatAmount(orderDiscount) + "%", 1);
            newLine();
        }
    }
}
