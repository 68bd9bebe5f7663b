// Stand-in for Fyber 8.x RequestError (obfuscated as com.fyber.g.d); the stand-in requester
// never fails, so no error is ever made.
package com.fyber.g;

public class d {
}
