/*
 * Keeps the rows of an order page in two parts: items is the ordered list of row keys and itemMap
 * maps each key to its OrderItem. Callers pair addItem and putItem with the same key, so the list
 * gives the order and the map the content. Both collections are made on first accepted use, so the
 * getters return null until then.
 */
package sms.purchasesdk.cartoon.order;

import java.util.ArrayList;
import java.util.HashMap;

import sms.purchasesdk.cartoon.ui.OrderItem;

public class OrderDetail {
    private HashMap itemMap;
    private ArrayList items;
    private String servicePhone;

    public ArrayList getItems() {
        return this.items;
    }

    public HashMap getItemMap() {
        return this.itemMap;
    }

    /**
     * Rejects null items and null or whitespace-only keys; putting an existing key replaces the
     * earlier item.
     */
    public void putItem(String key, OrderItem item) {
        if ((key == null) || (item == null) || (key.trim().length() == 0)) {
            return;
        }
        if (this.itemMap == null) {
            this.itemMap = new HashMap();
        }
        this.itemMap.put(key, item);
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    /**
     * Unlike putItem, a whitespace-only key such as " " is accepted here; a repeated key is
     * appended again.
     */
    public void addItem(String key) {
        if ((key == null) || (key.length() == 0)) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items.add(key);
    }
}
