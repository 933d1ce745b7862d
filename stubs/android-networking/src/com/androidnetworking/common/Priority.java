// Small stand-in for the Fast Android Networking library, written for this app: request priority.
// The stand-in accepts it and sends every request the same way.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
