/*
 * Edits one product line of a party order in a dialog. bindView loads the product by the line's
 * product id and fills the fields from the line. On save, bindModel copies the fields back into
 * the line and check validates them; the line is then added to the order, the order amount is
 * recomputed and the listener is called. The expiry date is picked in two steps: a month list
 * stores the month on the line, then opens a year list that builds the date from it. A discount
 * chosen through the host activity rewrites the price line and the net rate.
 */
package com.garvitro.prx.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.prx.R;
import com.garvitro.prx.activity.AbstractActivity;
import com.garvitro.prx.activity.OrderActivity;
import com.garvitro.prx.model.IdValue;
import com.garvitro.prx.model.PartyOrder;
import com.garvitro.prx.model.PartyOrderDetail;
import com.garvitro.prx.model.Product;
import com.garvitro.prx.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderProductDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The line being edited. The pickers and bindModel write into this object directly, so the
     * caller's object changes even before save adds it to the order.
     */
    private PartyOrderDetail orderDetail;
    /**
     * Order that receives the line on save; its discount also feeds the price line built in
     * bindView.
     */
    private PartyOrder partyOrder;
    /**
     * Told to refresh after the line has been added to the order.
     */
    private OnDataChange dataChangeListner;
    /**
     * Catalogue product looked up in bindView. Its flags decide which fields are editable or
     * shown, and its prices feed the price line and the discounted rate.
     */
    Product product;
    /**
     * Product description shown by the info icon; it keeps its empty default when the product has
     * none.
     */
    private String htmlString = "";

    /**
     * Hands the objects over through fields rather than arguments, so they exist only on the
     * instance built here.
     */
    public static OrderProductDialog createInstance(PartyOrder partyOrder, PartyOrderDetail orderDetail, OnDataChange dataChangeListner) {
        OrderProductDialog MyFragment = new OrderProductDialog();
        MyFragment.orderDetail = orderDetail;
        MyFragment.partyOrder = partyOrder;
        MyFragment.dataChangeListner = dataChangeListner;
        return MyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system re-creates (after rotation or a process restore) has lost what
        // createInstance set, so it closes; the user opens it again.
        if (orderDetail == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_product_dialog, container);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.txtExpiryDate).setOnClickListener(this);
        view.findViewById(R.id.iv_info).setOnClickListener(this);
        view.findViewById(R.id.btnDiscount).setOnClickListener(this);
        // Stock and expiry inputs are hidden unless the user holds the access key built as STOCK_
        // plus the current party type's remote id.
        if (!getMyActivity().hasAccess("STOCK_" + getMyActivity().getPartyType().getRemoteId())) {
            view.findViewById(R.id.txtStock).setVisibility(View.GONE);
            view.findViewById(R.id.txtExpiryDate).setVisibility(View.GONE);
        }
        // Must run before the dialog installs its content, which the fragment does after this
        // method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindView needs both the inflated view and the activity's database service, and both are
        // available by this callback.
        bindView();
    }


    /**
     * Rebuilds the price line from the product's MRP, PTR and scheme plus the given discount. Each
     * price part is left out unless it is above zero, and the scheme text is appended with no
     * separator. bindView writes the same text using the order's own discount.
     */
    private void bindTitle(Double discount) {
        ((TextView) getView().findViewById(R.id.txtProductPrice)).setText((product.getMrp() > 0 ? "MRP: " + product.getMrp() : "") + " " +
                (product.getPts() > 0 ? "PTR: " + product.getPts() : "") + " " +
                (discount > 0 ? " Discount:" + CommonUtils.format(discount)+"%" : "") + (product.getScheme() != null ? getResources().getString(R.string.scheme) + ": " + product.getScheme() : ""));
    }

    private void bindView() {
        // The product row decides the layout below, so it is loaded before any field is filled.
        product = getMyActivity().getDbService().getProductByRemoteId(orderDetail.getProductId());
        ((TextView) getView().findViewById(R.id.txt_name)).setText(orderDetail.getProductName() + "  " +
                CommonUtils.emptyIfNull(product.getType()) + "  " +
                CommonUtils.emptyIfNull(product.getPacking()));
        // The info icon appears only when there is description text to show.
        if (!CommonUtils.emptyIfNull(product.getDescription()).equals("")) {
            getView().findViewById(R.id.iv_info).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.iv_info).setVisibility(View.GONE);
        }
        ((LinearLayout) getView().findViewById(R.id.layStock)).setVisibility(View.GONE);
        // Both the rate label and the rate field follow the product's allow-price flag, so a
        // fixed-price product shows the line's net rate without letting it be changed.
        getView().findViewById(R.id.txtIpNetRate).setEnabled(product.isAllowPrice());
        ((EditText) getView().findViewById(R.id.txtNetRate)).setText("" + orderDetail.getNetRate());
        ((EditText) getView().findViewById(R.id.txtNetRate)).setEnabled(product.isAllowPrice());
        // Free quantity is offered only for products that allow it. Quantities of zero or less are
        // shown as empty fields, so a fresh line opens blank rather than showing 0.
        getView().findViewById(R.id.freeQty).setVisibility(product.isAllowFree() ? View.VISIBLE : View.GONE);
        ((TextView) getView().findViewById(R.id.txtOrderQty)).setText(orderDetail.getQty() > 0 ? orderDetail.getQty() + "" : "");
        ((TextView) getView().findViewById(R.id.txtFreeQty)).setText(orderDetail.getFreeQty() > 0 ? orderDetail.getFreeQty() + "" : "");
        ((TextView) getView().findViewById(R.id.txtStock)).setText(orderDetail.getStock() > 0 ? orderDetail.getStock() + "" : "");
        ((TextView) getView().findViewById(R.id.txtExpiryDate)).setText(CommonUtils.formatDateForDisplay(orderDetail.getExDate(), "MMM yyyy"));
        ((TextView) getView().findViewById(R.id.txtProductPrice)).setText((product.getMrp() > 0 ? "MRP: " + product.getMrp() : "") + " " +
                (product.getPts() > 0 ? "PTR: " + product.getPts() : "") + " " +
                (partyOrder.getDiscount() > 0 ? " Discount:" + CommonUtils.format(partyOrder.getDiscount())+"%" : "") + (product.getScheme() != null ? getResources().getString(R.string.scheme) + ": " + product.getScheme() : ""));
        // Keeps the description for showDescriptionView; with none, htmlString stays empty.
        if (!CommonUtils.emptyIfNull(product.getDescription()).equals("")) {
            htmlString = product.getDescription();
        }

    }


    /**
     * Copies the form into the line, using 0 as the fallback for each number, so check tests the
     * values just typed.
     */
    private void bindModel() {
        orderDetail.setQty(CommonUtils.asInt((TextView) getView().findViewById(R.id.txtOrderQty), 0));
        orderDetail.setFreeQty(CommonUtils.asInt((TextView) getView().findViewById(R.id.txtFreeQty), 0));
        orderDetail.setStock(CommonUtils.asInt((TextView) getView().findViewById(R.id.txtStock), 0));
        orderDetail.setNetRate(CommonUtils.asDouble((EditText) getView().findViewById(R.id.txtNetRate), 0d));
        orderDetail.setPacking(orderDetail.getPacking());
        // Amount is ordered qty times net rate, and free qty is not charged: 4 at 12.5 gives 50.0.
        orderDetail.setAmount(orderDetail.getQty() * orderDetail.getNetRate());
    }


    private void saveAndAdd() {
        save(true);
    }

    /**
     * Adds the line to the order and closes the dialog. It then records whether more lines should
     * follow, recomputes the order amount and refreshes the listener. The save button passes
     * false.
     */
    private void save(boolean addMore) {
        ((AbstractActivity) getActivity()).hideKeyboard();
        partyOrder.addLstDetails(orderDetail);
        getDialog().dismiss();
        partyOrder.setAddMore(addMore);
        partyOrder.updateAmount();
        dataChangeListner.refresh();
    }


    /**
     * Validates what bindModel just wrote. Each failure shows a toast, returns false and leaves
     * the dialog open.
     */
    private boolean check() {
        // Read without a default; a null result means the rate could not be taken from the field.
        Double rate = CommonUtils.asDouble((EditText) getView().findViewById(R.id.txtNetRate));
        if (rate == null) {
            Toast.makeText(getActivity(), R.string.invalid_rate, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A minimum price of zero or less turns this check off; with a minimum of 10, a rate of
        // 9.5 is refused.
        if (product.getMinPrice() > 0 && rate < product.getMinPrice()) {
            Toast.makeText(getActivity(), R.string.invalid_rate_min_price, Toast.LENGTH_SHORT).show();
            return false;
        }
        // At least one of ordered, free or stock quantity must be positive.
        if (orderDetail.getQty() <= 0
                    && orderDetail.getFreeQty() <= 0 && orderDetail.getStock() <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.order_or_stock_qty_cannot_be_empty_at_least_1_is_required), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Stock needs an expiry date, so the month picker opens straight away. The date is only
        // set once a year is chosen as well.
        if (orderDetail.getStock() > 0 && orderDetail.getExDate() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.select_expiry_date), Toast.LENGTH_SHORT).show();
            selectMonth(R.id.txtExpiryDate);
            return false;
        }
        // An expiry date without a positive stock quantity is refused too, so a line that passes
        // has both or neither.
        if (orderDetail.getExDate() != null && orderDetail.getStock() <= 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.enter_stock_qty), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void init() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave: {
                // The form is copied into the line before check, so a failed check still leaves
                // the typed values on the line.
                bindModel();
                if (check()) {
                    save(false);
                }
                break;
            }
            case R.id.txtExpiryDate: {
                selectMonth(v.getId());
                break;
            }
            case R.id.iv_info: {
                showDescriptionView();
                break;
            }
            case R.id.btnDiscount: {
                selectDiscount(v);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks the host activity for a discount. On selection, the price line shows that discount and
     * the net rate field is overwritten with the rate the order computes from the product's MRP
     * and that discount.
     */
    private void selectDiscount(View v) {
        OrderActivity.OnDiscountSelect listner = new OrderActivity.OnDiscountSelect() {
            @Override
            public void onSelect(Double discount) {
                bindTitle(discount);
                double netRate = getMyActivity().getOrder().getDiscountedRate(product.getMrp(), discount);
                ((EditText) getView().findViewById(R.id.txtNetRate)).setText("" + netRate);
            }
        };
        getMyActivity().selectDiscount(v, listner);
    }

    /**
     * Wraps the stored description in a minimal HTML page and shows it in a WebView inside an
     * alert with a close button. The WebViewClient keeps link navigation inside that view.
     */
    private void showDescriptionView() {
        String htmlString = "<html><body><div>" + this.htmlString + "</div></body></html>";
        WebView wv = new WebView(getMyActivity());
        wv.setWebViewClient(new WebViewClient());
        wv.loadData(htmlString, "text/html", "UTF-8");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getMyActivity());
        alertDialogBuilder.setView(wv);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.close), null);
        alertDialogBuilder.show();
    }

    /**
     * Offers forty years, from the current year Y through Y+39, and preselects the year of any
     * existing expiry date. Tapping a year dismisses the list, builds the date from that year and
     * the stored month, and shows it on the expiry button as MMM yyyy.
     */
    private void selectYear() {
        final List<Integer> lstYear = new ArrayList<Integer>();
        // The current year is obtained by formatting today as yyyy and parsing the text back to a
        // number.
        int startYear = CommonUtils.toInt(CommonUtils.formatDateForDisplay(Calendar.getInstance().getTime(), "yyyy"));
        int currentYear = startYear;
        for (int i = startYear; i < currentYear + 40; i++) {
            lstYear.add(i);
        }
        String items[] = new String[lstYear.size()];
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                if (button == AlertDialog.BUTTON_POSITIVE) {
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (selectedPosition >= 0) {
                        orderDetail.setExDate(getExDate(lstYear.get(selectedPosition)));
                        ((Button) getView().findViewById(R.id.txtExpiryDate)).setText(CommonUtils.formatDateForDisplay(orderDetail.getExDate(), "MMM yyyy"));
                    }
                    dialog.dismiss();
                }
            }
        };
        Calendar selectedDate = null;
        if (orderDetail.getExDate() != null) {
            selectedDate = Calendar.getInstance();
            selectedDate.setTime(orderDetail.getExDate());
        }
        // -1 leaves no item checked when the line has no expiry date or its year falls outside the
        // list.
        int selectedPot = -1;
        for (int i = 0; i < lstYear.size(); i++) {
            items[i] = lstYear.get(i) + "";
            if (selectedDate != null && selectedDate.get(Calendar.YEAR) == lstYear.get(i)) {
                selectedPot = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.select_year)).setSingleChoiceItems(items, selectedPot, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int selectedPosition) {
                dialog.dismiss();
                orderDetail.setExDate(getExDate(lstYear.get(selectedPosition)));
                ((Button) getView().findViewById(R.id.txtExpiryDate)).setText(CommonUtils.formatDateForDisplay(orderDetail.getExDate(), "MMM yyyy"));

            }
        });
        final AlertDialog selectionDialog = builder.create();
        selectionDialog.show();
    }

    /**
     * Builds the first day of the stored expiry month in the given year, keeping the current time
     * of day. expMonth runs 0 to 11, the numbering Calendar.MONTH uses, so month 2 with year Y
     * gives 1 Mar Y.
     */
    private Date getExDate(int year) {
        Calendar dt = Calendar.getInstance();
        dt.set(Calendar.DAY_OF_MONTH, 1);
        dt.set(Calendar.MONTH, orderDetail.getExpMonth());
        dt.set(Calendar.YEAR, year);
        return dt.getTime();
    }

    /**
     * Lists the twelve months. On a pick, it writes the month's short name on the given button,
     * stores its number as the expiry month and opens the year list. The expiry date itself stays
     * as it was until a year is picked.
     */
    private void selectMonth(final int txtViewId) {


        final List<IdValue> lstMonth = new ArrayList<IdValue>();
        Calendar cal = Calendar.getInstance();
        // Day 1 is set first so that changing the month cannot roll over. On the 31st, setting
        // February would otherwise land in March and yield the wrong name.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 12; i++) {
            cal.set(Calendar.MONTH, i);
            // The id is the 0-based Calendar month and the value is the English short name, so the
            // ids match what getExDate expects.
            lstMonth.add(new IdValue(i, cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH)));
        }

        String items[] = new String[lstMonth.size()];
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                if (button == AlertDialog.BUTTON_POSITIVE) {
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (selectedPosition >= 0) {
                        ((Button) getView().findViewById(txtViewId)).setText(lstMonth.get(selectedPosition).getValue());
                        orderDetail.setExpMonth(lstMonth.get(selectedPosition).getId());
                    }
                    dialog.dismiss();
                }
            }
        };
        Calendar selectedDate = null;
        if (orderDetail.getExDate() != null) {
            selectedDate = Calendar.getInstance();
            selectedDate.setTime(orderDetail.getExDate());
        }
        // Preselects the month of any existing expiry date, or nothing when there is none.
        int selectedPot = -1;
        for (int i = 0; i < lstMonth.size(); i++) {
            items[i] = lstMonth.get(i).getValue();
            if (selectedDate != null && selectedDate.get(Calendar.MONTH) == lstMonth.get(i).getId()) {
                selectedPot = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.select_month)).setSingleChoiceItems(items, selectedPot, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int selectedPosition) {
                dialog.dismiss();
                ((Button) getView().findViewById(txtViewId)).setText(lstMonth.get(selectedPosition).getValue());
                orderDetail.setExpMonth(lstMonth.get(selectedPosition).getId());
                selectYear();
            }
        });
        final AlertDialog selectionDialog = builder.create();
        selectionDialog.show();
    }


    /**
     * Callers assume the host is an OrderActivity; any other host fails this cast.
     */
    private OrderActivity getMyActivity() {
        return ((OrderActivity) getActivity());
    }
}
