/*
 * Builds the daily PDF report for one date. It loads that date's DCRs and the user from the
 * activity's database service, sorts the DCRs, and then writes between start() and finish(): a
 * title block, a section for each DCR and a total. Row cells use the same second print argument as
 * their header labels, so they line up under them. A set of contact ids shared across all DCRs
 * lets each party appear only once in the whole report.
 */
package com.garvitro.prx.util.pdf;

import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.fragement.VisitDetailsFragment;
import com.garvitro.prx.model.DCR;
import com.garvitro.prx.model.DcrContact;
import com.garvitro.prx.model.DcrProduct;
import com.garvitro.prx.model.User;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Daily report of one date: each DCR with its work type, area, work-with and remark, followed by a
 * table of its active visits (party, time, work-with, products with quantities, remark).
 */
public class DcrReportBuilder extends ReportBuilder {

    public DcrReportBuilder(PDFContext context, AbstractActivity activity) throws Exception {
        super(context, 0.5, 0.5, 0.5, 0.5, 20);
    }

    public void buildPdf(Date dcrDate, AbstractActivity context) throws Exception {
        List<DCR> dcrList = context.getDbService().getDcrByDate(dcrDate);
        // The sort must happen before the loop, because the dedup set below decides which DCR is
        // "first" by this order.
        Collections.sort(dcrList, new VisitDetailsFragment.CustomComparator());
        User user = context.getDbService().getUser();

        start();
        print("Daily Report", 0, STYLE.BOLD, 14, 0);
        newLine();
        // Without a stored user, the name line is skipped and only the date is printed.
        if (user != null)
            print("Name: " + CommonUtils.emptyIfNull(user.getFirstName()) + " " + CommonUtils.emptyIfNull(user.getLastName()), 0);
        print("Date: " + CommonUtils.formatDateForDisplay(dcrDate, "dd-MM-yyyy"), 14);
        printLine(true);

        // a party visited in several DCRs of the day is listed only under the first, as on screen
        Set<Integer> done = new HashSet<>();
        // Counts only the rows actually printed. For example, DCR A with contacts 5 and 7 and DCR
        // B with contacts 7 and 9 prints 5 and 7 under A and only 9 under B, so the total is 3.
        int visits = 0;
        for (DCR dcr : dcrList) {
            newLine();
            print(CommonUtils.emptyIfNull(dcr.getWorkType()) + (CommonUtils.isEmpty(dcr.getArea()) ? "" : " - " + dcr.getArea()), 0, STYLE.BOLD);
            newLine();
            if (!dcr.getWorkWith().isEmpty()) {
                print("Work with: " + dcr.getWorkWithTag(), 0, 100);
                newLine();
            }
            if (!CommonUtils.isEmpty(dcr.getRemark())) {
                print("Remark: " + dcr.getRemark(), 0, 100);
                newLine();
            }
            List<DcrContact> contacts = dcr.getActiveContacts();
            // A DCR with no active contacts still gets its heading, work-with and remark lines,
            // but no table header.
            if (contacts.isEmpty())
                continue;
            print("#", 0, STYLE.BOLD);
            print("Party", 1, STYLE.BOLD);
            print("Time", 6, STYLE.BOLD);
            print("Work With", 8, STYLE.BOLD);
            print("Products", 11, STYLE.BOLD);
            print("Remark", 17, STYLE.BOLD);
            printLine(true);
            int i = 0;
            for (DcrContact contact : contacts) {
                // Set.add returns false for an id already seen, so repeats are skipped both across
                // DCRs and within one DCR.
                if (!done.add(contact.getContactId()))
                    continue;
                print(String.valueOf(++i), 0);
                // If the contact has no name, its work type is printed in the Party column
                // instead.
                print(CommonUtils.capitalizeString(contact.getName() != null ? contact.getName() : contact.getWorkType()), 1, 18);
                print(CommonUtils.formatTime(CommonUtils.toTime(contact.getVisitTime()), "hh:mm a"), 6);
                print(CommonUtils.emptyIfNull(contact.getWorkWith()), 8, 10);
                print(products(contact), 11, 24);
                print(CommonUtils.emptyIfNull(contact.getRemark()), 17, 10);
                newLine();
            }
            // Row numbers restart at 1 in each DCR's table; the overall count is kept here.
            visits += i;
        }
        newLine();
        print("Total visits: " + visits, 0, STYLE.BOLD);
        finish();
    }

    /**
     * "Name Qty n Sample m" per distinct product, joined by commas; zero quantities are left out.
     */
    private String products(DcrContact contact) {
        StringBuilder builder = new StringBuilder();
        // Only the first line for each product id is printed, with that line's quantities. A
        // product with qty 2 and sample 0 prints as "Name Qty 2"; with both at 0 it prints as just
        // the name.
        Set<Integer> ids = new HashSet<>();
        for (DcrProduct product : contact.getProducts()) {
            if (!ids.add(product.getProductId()))
                continue;
            if (builder.length() > 0)
                builder.append(", ");
            builder.append(CommonUtils.emptyIfNull(product.getName()));
            if (product.getQty() > 0)
                builder.append(" Qty ").append(product.getQty());
            if (product.getSampleQty() > 0)
                builder.append(" Sample ").append(product.getSampleQty());
        }
        return builder.toString();
    }
}
