/*
 * Wrapper holding a list of Product records in its products field.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import java.util.ArrayList;

class ProductList {
    ArrayList<Product> products;
}
