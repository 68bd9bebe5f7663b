// Stand-in for Fyber 8.x RequestError; the stand-in requester
// never fails, so no error is ever made.
package com.fyber.requesters;

public class RequestError {
}
