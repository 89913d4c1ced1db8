/*
 * One-method callback that is handed a single int value.
 */
package com.cytedor.go2reach;

public interface ICallback {
  void call(int param);
}
