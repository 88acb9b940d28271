/*
 * A web screen that inherits all of its behaviour from KuaimaCordovaActivity; callers pass it
 * "baseurl" and "title" extras.
 */
package co.torritro.androidapp;

import org.apache.cordova.KuaimaCordovaActivity;

public class ActivityForHtml extends KuaimaCordovaActivity {
}
