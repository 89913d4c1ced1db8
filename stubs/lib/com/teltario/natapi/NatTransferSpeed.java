// Stand-in for the natnl NAT-traversal SDK's NatTransferSpeed (vendor Java API of a native library
// that is not published); only a parameter type of NatNativeAPI.NatReadTnlTransferSpeed, whose
// native side fills it. Nothing in the app reads its fields.
package com.teltario.natapi;

public class NatTransferSpeed {
}
