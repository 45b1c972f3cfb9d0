/*
 * Tests SSEStreamParser on event-stream text shaped like streamed chat replies, and on one whole
 * reply. parse records every callback in order, with completion and errors as marker strings, so
 * one list shows both the chunks and how the stream ended.
 */
package com.zenbelor.scanner.net

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SSEStreamParserTest {

    private fun parse(stream: String): List<String> {
        val events = mutableListOf<String>()
        SSEStreamParser.parseSSEStream(stream.byteInputStream(), object : SSEStreamParser.SSECallback {
            override fun onContentChunk(chunk: String) { events += chunk }
            override fun onComplete() { events += "complete" }
            override fun onError(error: String) { events += "error: $error" }
        })
        return events
    }

    /**
     * A null content is written as a JSON null, not as the string "null".
     */
    private fun chunk(content: String?) = """data: {"choices":[{"index":0,"delta":{"content":${content?.let { "\"$it\"" }}}}]}""" + "\n\n"

    @Test
    fun streamsContentUntilDoneOrTheEnd() {
        // The ping line and the null delta give nothing. The JSON escape \n arrives as a real
        // newline. The chunk after [DONE] is never delivered.
        assertEquals(listOf("## 标题\n", "- 项", "complete"),
            parse(": ping\n" + chunk("## 标题\\n") + chunk(null) + chunk("- 项") + "data: [DONE]\n\n" + chunk("after")))
        assertEquals(listOf("a", "complete"), parse(chunk("a")))
        // An error event ends the stream with its message and no completion, and chunk b is
        // dropped.
        assertEquals(listOf("a", "error: quota exceeded"),
            parse(chunk("a") + """data: {"error":{"message":"quota exceeded"}}""" + "\n\n" + chunk("b")))
    }

    @Test
    fun readsTheContentOfANonStreamedReply() {
        assertEquals("{\"type_id\":1}",
            SSEStreamParser.parseTypeDetectionResponse("""{"choices":[{"message":{"role":"assistant","content":"{\"type_id\":1}"}}]}"""))
        assertNull(SSEStreamParser.parseTypeDetectionResponse("""{"choices":[{"message":{"content":null}}]}"""))
        assertNull(SSEStreamParser.parseTypeDetectionResponse("""{"error":{"message":"bad"}}"""))
    }
}
