// Stand-in for the maker's framework (not available): loads images through the request queue
// into an ImageView. It is the served Volley ImageLoader (ImageListener, ImageCache,
// ImageContainer and getImageListener come from it); only the image request is its own, so that
// caching headers are read by this framework's parser.
package com.chinaway.framework.swordfish.network.http.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView.ScaleType;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public ImageLoader(RequestQueue queue, com.android.volley.toolbox.ImageLoader.ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, final int maxWidth, final int maxHeight,
            ScaleType scaleType, final String cacheKey) {
        return new Request<Bitmap>(Request.Method.GET, requestUrl, null) {
            @Override
            public Priority getPriority() {
                return Priority.LOW;
            }

            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                byte[] data = response.data;
                if (data == null || data.length == 0) {
                    return Response.error(new ParseError(response));
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (maxWidth > 0 || maxHeight > 0) {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    int sample = 1;
                    while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                            || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                        sample *= 2;
                    }
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(bitmap, e.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(response));
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                onGetImageSuccess(cacheKey, bitmap);
            }

            @Override
            public void deliverError(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        };
    }
}
