/*
 * Maps a party-to-product link onto contacts_product. It uses the same two columns that
 * ContactData's forProductSql fills in bulk, and binds them after BasicBean's own part.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * Links a party to a product, row of the contacts_product table.
 */
public class ContactsProduct extends BasicBean {
    private Integer productId;
    private Integer contactId;

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    @Override
    public void dbBinding(ContentHolder holder) {
        super.dbBinding(holder);
        holder.setTable("contacts_product");
        holder.getValues().put("product_id", getProductId());
        holder.getValues().put("contact_id", getContactId());
    }
}
