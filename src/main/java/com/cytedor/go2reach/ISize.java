/*
 * Read-only pair of integer height and width values.
 */
package com.cytedor.go2reach;

public interface ISize {
  int getHeight();
  int getWidth();
}
