package com.caltelin.driverapp.common.models.placesId;

import java.io.Serializable;

/**
 * A geocoding (Google place id) result, as CommonPresenter.viewInteract's onSuccessGoogleGeoCoding
 * hands it on. No caller reads any part of it yet, so it holds none.
 */
public class GooglePlacesGeocoding implements Serializable {
}
