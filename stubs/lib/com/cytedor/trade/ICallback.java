// Stand-in for the offer-wall SDK (com.cytedor.trade), not served anywhere: the callback an executed action answers.
package com.cytedor.trade;

public interface ICallback {
	void call(int result);
}
