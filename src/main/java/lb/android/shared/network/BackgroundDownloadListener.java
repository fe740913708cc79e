package lb.android.shared.network;

import org.apache.http.HttpResponse;

public interface BackgroundDownloadListener {
	public void onResponseReceived(HttpResponse response, String action);//response - полученный ответ от сервера
    public void onResponseFailed(Exception ex, String action);//ex - возникшая ошибка
}
