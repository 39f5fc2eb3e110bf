/*
 * Builds a daily or order PDF off the UI thread and shares it. onPreExecute shows a progress
 * dialog. doInBackground picks a builder by reportType and writes into the reports directory.
 * onPostExecute clears the temp directory, then shows the recorded exception or shares the file.
 * subject and exception are set in the background and read only in onPostExecute, which AsyncTask
 * runs after doInBackground returns.
 */
package com.garvitro.prx.util.pdf;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.app.App;
import com.garvitro.prx.fragement.AbstractDialog;
import com.garvitro.prx.util.general.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Generates a report PDF in the background and shares it.
 */

public class ReportAsyncTask extends AsyncTask<ReportParam, Integer, File> {
    public static final int DCR_REPORT = 0;
    public static final int ORDER_REPORT = 1;
    /**
     * Holds DCR_REPORT or ORDER_REPORT and selects the builder, the file name and the share
     * subject.
     */
    private final int reportType;
    AbstractActivity context;
    ProgressDialog progressDialog;
    String subject;
    Exception exception;

    public ReportAsyncTask(AbstractActivity context, int reportType) {
        this.context = context;
        this.reportType = reportType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.preparing_report));
        // Touches outside the dialog do not dismiss it; it closes only in onPostExecute.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected File doInBackground(ReportParam... reportParams) {
        File tempDir = App.getTempDir();

        File tempPDFFile = null;
        // Only the first parameter is read.
        ReportParam reportParam = reportParams[0];
        try {

            switch (reportType) {
                case DCR_REPORT:
                    subject = "Daily Report";
                    Date dcrDate = reportParam.getDcrDate();
                    // There is one file per date, so generating the same date again overwrites it
                    // through FileOutputStream.
                    tempPDFFile = new File(App.getReportsDir(), CommonUtils.format(dcrDate) + "_daily_report" + ".pdf");
                    PDFContext pdfContext = new PDFContext(tempDir, new FileOutputStream(tempPDFFile), 595, 842);
                    DcrReportBuilder reportBuilder = new DcrReportBuilder(pdfContext, context);
                    reportBuilder.buildPdf(dcrDate, context);
                    break;
                case ORDER_REPORT:
                    subject = "Order Summary";
                    dcrDate = reportParam.getDcrDate();
                    int orderId = reportParam.getOrderId();
                    // The file is named by order id; for example, 42 gives "42_order.pdf".
                    tempPDFFile = new File(App.getReportsDir(), orderId + "_order.pdf");
                    pdfContext = new PDFContext(tempDir, new FileOutputStream(tempPDFFile), 595, 842);
                    OrderReportBuilder orderReportBuilder = new OrderReportBuilder(pdfContext, context);
                    orderReportBuilder.buildPdf(dcrDate, context, orderId);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Kept for onPostExecute; returning null means no file was produced.
            exception = e;
            return null;
        }
        return tempPDFFile;
    }

    @Override
    protected void onPostExecute(File tempPdfFile) {
        super.onPostExecute(tempPdfFile);
        progressDialog.dismiss();
        // Runs on success and on failure, deleting whatever the builders left in the temp
        // directory once generation is over.
        for (File file : App.getTempDir().listFiles()) {
            file.delete();
        }
        if (exception != null) {
            AbstractDialog.showError(context, "Error", "Failed during report generation," + exception);
        } else {
            context.shareFile(tempPdfFile, subject, "");
        }

    }
}
