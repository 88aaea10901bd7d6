package com.caltelin.driverapp.common.models.locationparsing;

import java.io.Serializable;

/**
 * An address-autocomplete (Google Places) result, as CommonPresenter.viewInteract's
 * onSuccessGooglePredictions hands it on. No caller reads any part of it yet, so it holds none.
 */
public class GoogleAddressPredictions implements Serializable {
}
