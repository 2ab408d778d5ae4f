package com.garlavo.lidom.nlservices.bean;

import java.io.Serializable;

/**
 * A single game that can be bought; the app reads none of its fields.
 */
public class LidomGamePurchaseModels implements Serializable {
}
